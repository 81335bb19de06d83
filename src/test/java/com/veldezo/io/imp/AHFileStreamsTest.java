package com.veldezo.io.imp;

import static org.junit.Assert.assertArrayEquals;

import com.veldezo.io.Share;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

public class AHFileStreamsTest {

	@Test
	public void outputStreamWritesANewFileInANewFolder() throws Exception {
		byte[] data = "written through the stream".getBytes("UTF-8");
		OutputStream out = new AHFileOutputStream("/streams/new/out.txt");
		out.write(data);
		out.close();
		assertArrayEquals(data, Share.read("/streams/new/out.txt"));
	}

	@Test
	public void inputStreamReadsTheServersBytes() throws Exception {
		byte[] data = "read through the stream".getBytes("UTF-8");
		Share.write("/streams/in/in.txt", data);
		AHFileInputStream in = new AHFileInputStream("/streams/in/in.txt");
		byte[] buf = new byte[64];
		int n = in.read(buf);
		in.close();
		assertArrayEquals(data, Arrays.copyOf(buf, n));
	}

	@Test(expected = FileNotFoundException.class)
	public void inputStreamOnAMissingRemoteFileThrows() throws Exception {
		new AHFileInputStream("/streams/missing/none.txt");
	}
}
