/*
 * Seeds files on the share through Share, the raw jCIFS view, and checks AHFile against it. The
 * cache copy at getAbsolutePath() holds the server's bytes, and exists, canRead and length agree
 * with the share. mkdir and mkdirs create folders remotely, and uploadFile pushes an edited cache
 * copy even when the remote file was missing. A child JVM shows that cache copies go away when
 * their JVM exits. Each test works in its own folder under /ahfile, so no test depends on
 * another's files.
 */
package com.veldezo.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * "/" is mapped to the share, so every absolute path here lives on the share.
 */
public class AHFileTest {

	@Test
	public void downloadsARemoteFileAndAnswersFromTheServer() throws Exception {
		byte[] data = "on the share".getBytes("UTF-8");
		Share.write("/ahfile/open/a.txt", data);
		AHFile file = new AHFile("/ahfile/open/a.txt");
		// getAbsolutePath names the local cache copy, not the share path, which is why a plain
		// File reads it.
		assertArrayEquals(data, FileUtils.readFileToByteArray(new File(file.getAbsolutePath())));
		assertTrue(file.exists());
		assertTrue(file.canRead());
		assertEquals(data.length, file.length());
	}

	@Test
	public void missingRemoteFileMakesNoCacheFile() throws Exception {
		AHFile file = new AHFile("/ahfile/missing/none.txt");
		assertFalse(file.exists());
		// Checks the local disk: opening a missing remote file leaves no cache file behind.
		assertFalse(new File(file.getAbsolutePath()).exists());
	}

	@Test
	public void mkdirMakesTheFolderOnTheShare() throws Exception {
		assertTrue(new AHFile("/ahfile/mkdir/new").mkdir());
		assertTrue(Share.file("/ahfile/mkdir/new/").isDirectory());
	}

	@Test
	public void mkdirsMakesEveryFolderOnTheShare() throws Exception {
		AHFile dir = new AHFile("/ahfile/mkdirs/a/b/c");
		assertTrue(dir.mkdirs());
		assertTrue(Share.file("/ahfile/mkdirs/a/b/c/").isDirectory());
		assertTrue(dir.exists());
	}

	@Test
	public void uploadFileSendsTheChangedCacheCopy() throws Exception {
		Share.write("/ahfile/upload/a.txt", "old content".getBytes("UTF-8"));
		AHFile file = new AHFile("/ahfile/upload/a.txt");
		FileUtils.writeStringToFile(new File(file.getAbsolutePath()), "new", "UTF-8");
		file.uploadFile();
		assertEquals("new", new String(Share.read("/ahfile/upload/a.txt"), "UTF-8"));
	}

	@Test
	public void uploadFileCreatesAMissingRemoteFile() throws Exception {
		AHFile file = new AHFile("/ahfile/upload/new.txt");
		// Nothing was downloaded for the missing remote file, so this call creates the cache file
		// itself.
		FileUtils.writeStringToFile(new File(file.getAbsolutePath()), "new", "UTF-8");
		file.uploadFile();
		assertEquals("new", new String(Share.read("/ahfile/upload/new.txt"), "UTF-8"));
	}

	@Test
	public void cacheCopyIsDeletedWhenTheJvmExits() throws Exception {
		Share.write("/ahfile/exit/a.txt", "cached".getBytes("UTF-8"));
		// Runs this class's main in a separate JVM with the same classpath, so the cache copy is
		// made and that JVM then exits; its error output is passed through to show any failure.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), getClass().getName(), "/ahfile/exit/a.txt")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; main
		// prints the cache path last.
		List<String> lines = IOUtils.readLines(java.getInputStream(), "UTF-8");
		assertEquals(0, java.waitFor());
		File cache = new File(lines.get(lines.size() - 1));
		// The parent folder still existing shows that the file itself was removed, not the whole
		// cache folder.
		assertTrue(cache.getParentFile().isDirectory());
		assertFalse(cache.exists());
	}

	/** Opens args[0] as an AHFile and prints its cache path, for cacheCopyIsDeletedWhenTheJvmExits. */
	public static void main(String[] args) throws IOException {
		// Building the AHFile is enough to create its cache copy before this JVM exits.
		System.out.println(new AHFile(args[0]).getAbsolutePath());
	}
}
