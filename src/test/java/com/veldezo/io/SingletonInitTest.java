/*
 * Builds the SingletonInit singleton once from the shipped settings plus an entry W whose password
 * is wrong. It does this by installing a context class loader that answers the settings file name
 * with those bytes and passes every other name to the original loader. The tests then check that
 * "/" and "Y" map to the same share with working credentials. W keeps its directory but gets no
 * credentials, so the translater treats it as local.
 */
package com.veldezo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldezo.io.imp.SMBFilePathTranslaterImp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves the shipped AHNetworkMap.properties with one more entry, W, whose password is wrong. The
 * settings are read once a JVM, and the build runs each test class in a JVM of its own.
 */
public class SingletonInitTest {

	/**
	 * Set once in logOn, so every test checks the same instance.
	 */
	private static SingletonInit init;

	@BeforeClass
	public static void logOn() throws Exception {
		InputStream shipped = SingletonInitTest.class.getClassLoader().getResourceAsStream(
				SingletonInit.CONFI_FILE);
		// The W line is appended straight after the shipped text, so the shipped file must end
		// with a newline or W would join its last entry.
		final byte[] settings = (IOUtils.toString(shipped, "UTF-8")
				+ "W=ahfile:wrong@127.0.0.1/share\n").getBytes("UTF-8");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new ClassLoader(loader) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return SingletonInit.CONFI_FILE.equals(name) ? new ByteArrayInputStream(settings)
						: super.getResourceAsStream(name);
			}
		});
		try {
			init = SingletonInit.getInstance();
		} finally {
			// Restores the original loader even if getInstance throws, so later code in this JVM
			// sees the normal resources.
			thread.setContextClassLoader(loader);
		}
	}

	@Test
	public void parsesBothFormatsAndLogsOn() throws Exception {
		// Covers a root written as a Linux path and one written as a drive letter.
		for (String root : new String[] { "/", "Y" }) {
			assertEquals("127.0.0.1/share", init.getDirMap().get(root));
			NtlmPasswordAuthentication auth = init.getAuthMap().get(root);
			assertEquals("127.0.0.1", auth.getDomain());
			assertEquals("ahfile", auth.getUsername());
			assertEquals("ahfile-secret", auth.getPassword());
			// Listing the share's root as a directory proves the stored credentials actually log
			// on.
			assertTrue(new SmbFile("smb://127.0.0.1/share/", auth).isDirectory());
		}
	}

	@Test
	public void failedLogonKeepsItsDirectoryButLeavesTheRootLocal() {
		assertEquals("127.0.0.1/share", init.getDirMap().get("W"));
		// A failed logon leaves no credentials entry, and isLocal reports on that absence rather
		// than on the directory map.
		assertFalse(init.getAuthMap().containsKey("W"));
		assertTrue(new SMBFilePathTranslaterImp().isLocal("W"));
	}
}
