/*
 * Writes a note to a new folder on the share through AHFileOutputStream, reads it back with
 * AHFileInputStream, then opens it as an AHFile to show its local cache copy. Appending to that
 * cache copy with a plain FileOutputStream leaves the share untouched until uploadFile() sends it.
 * The file must already exist on the share when the AHFile is built, so that its cache copy holds
 * the note.
 */
import com.veldezo.io.AHFile;
import com.veldezo.io.imp.AHFileInputStream;
import com.veldezo.io.imp.AHFileOutputStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A caller of the library: "/" is mapped to the share in AHNetworkMap.properties, so every
 * absolute path below lives on the share.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		// The millisecond timestamp gives each run its own folder, so a run never reads back a
		// note left by an earlier one.
		String path = "/example/" + System.currentTimeMillis() + "/note.txt";
		OutputStream out = new AHFileOutputStream(path);
		out.write("written on the share".getBytes("UTF-8"));
		out.close();

		byte[] buf = new byte[64];
		AHFileInputStream in = new AHFileInputStream(path);
		int n = in.read(buf);
		in.close();
		System.out.println("read back: " + new String(buf, 0, n, "UTF-8"));

		AHFile file = new AHFile(path);
		System.out.println("cache copy: " + file.getAbsolutePath());
		System.out.println("exists: " + file.exists() + ", length: " + file.length());

		// Append mode keeps the 20 cached bytes and adds 27 more after them.
		OutputStream cache = new FileOutputStream(file.getAbsolutePath(), true);
		cache.write(", then changed in the cache".getBytes("UTF-8"));
		cache.close();
		file.uploadFile();
		// A new AHFile is built so its length comes from the share after the upload: 20 + 27 = 47
		// bytes.
		System.out.println("length after uploadFile(): " + new AHFile(path).length());
	}
}
