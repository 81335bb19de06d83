/*
 * Checks AHFileOutputStream and AHFileInputStream against the share, seeding and reading files
 * through Share. Writing creates missing folders, reading returns the server's bytes, and a
 * missing remote file throws FileNotFoundException in the constructor. Single-byte and array calls
 * can be mixed. Streams built from an AHFile use its path on the share, not its cache copy.
 */
package com.veldezo.io.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.veldezo.io.AHFile;
import com.veldezo.io.Share;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class AHFileStreamsTest {

	@Test
	public void outputStreamWritesANewFileInANewFolder() throws Exception {
		byte[] data = "written through the stream".getBytes("UTF-8");
		OutputStream out = new AHFileOutputStream("/streams/new/out.txt");
		out.write(data);
		// The share is checked only after close, by which point the bytes must have reached the
		// server.
		out.close();
		assertArrayEquals(data, Share.read("/streams/new/out.txt"));
	}

	@Test
	public void inputStreamReadsTheServersBytes() throws Exception {
		byte[] data = "read through the stream".getBytes("UTF-8");
		Share.write("/streams/in/in.txt", data);
		AHFileInputStream in = new AHFileInputStream("/streams/in/in.txt");
		byte[] buf = new byte[64];
		// One read into a 64-byte buffer; the 23-byte payload fits, so n equals its length.
		int n = in.read(buf);
		in.close();
		assertArrayEquals(data, Arrays.copyOf(buf, n));
	}

	@Test(expected = FileNotFoundException.class)
	public void inputStreamOnAMissingRemoteFileThrows() throws Exception {
		new AHFileInputStream("/streams/missing/none.txt");
	}

	@Test
	public void singleBytesAreWrittenAndReadOnTheServer() throws Exception {
		OutputStream out = new AHFileOutputStream("/streams/bytes/b.txt");
		out.write('a');
		out.write("bc".getBytes("UTF-8"));
		out.write('d');
		out.close();
		// "abcd" confirms that write(int) and write(byte[]) keep their order on the server.
		assertArrayEquals("abcd".getBytes("UTF-8"), Share.read("/streams/bytes/b.txt"));
		AHFileInputStream in = new AHFileInputStream("/streams/bytes/b.txt");
		byte[] bc = new byte[2];
		// read() returns an int, so 'a' is compared as 97.
		assertEquals('a', in.read());
		// Fills exactly the 2 bytes "bc", leaving 'd' for the next read().
		assertEquals(2, in.read(bc));
		assertEquals('d', in.read());
		in.close();
	}

	@Test
	public void streamsOpenedOnAnAHFileUseItsPathOnTheShare() throws Exception {
		byte[] data = "through an AHFile".getBytes("UTF-8");
		OutputStream out = new AHFileOutputStream(new AHFile("/streams/file/f.txt"));
		out.write(data);
		out.close();
		assertArrayEquals(data, Share.read("/streams/file/f.txt"));
		// The AHFile is built after the file exists on the share, so it has a cache copy to
		// download.
		AHFileInputStream in = new AHFileInputStream(new AHFile("/streams/file/f.txt"));
		assertArrayEquals(data, IOUtils.toByteArray(in));
		in.close();
	}
}
