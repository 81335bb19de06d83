/*
 * Checks that toNet maps a drive-letter path and a Linux path onto the same share URL, with
 * backslashes becoming slashes. toLocal gives a new path in TMP_ROOT_DIR on each call, keeping the
 * file's base name and extension. isLocal is true only for an unmapped root.
 */
package com.veldezo.io.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SMBFilePathTranslaterImpTest {

	private final SMBFilePathTranslaterImp translater = new SMBFilePathTranslaterImp();

	@Test
	public void toNetMapsADrivePathAndALinuxPath() {
		assertEquals("smb://127.0.0.1/share/2014/03/04/a.xml",
				translater.toNet("Y:\\2014\\03\\04\\a.xml"));
		assertEquals("smb://127.0.0.1/share/2015/dir/b.txt", translater.toNet("/2015/dir/b.txt"));
	}

	@Test
	public void toLocalGivesDistinctCachePathsThatKeepNameAndExtension() {
		String first = translater.toLocal("smb://127.0.0.1/share/2014/a.xml");
		String second = translater.toLocal("smb://127.0.0.1/share/2014/a.xml");
		// The same URL given twice yields two different paths, so the cache name carries something
		// beyond the remote name.
		assertNotEquals(first, second);
		for (String path : new String[] { first, second }) {
			File file = new File(path);
			assertEquals(SMBFilePathTranslaterImp.TMP_ROOT_DIR.getAbsoluteFile(), file.getParentFile());
			// Cache names take the form base name, underscore, varying part, then the original
			// extension.
			assertTrue(file.getName().startsWith("a_"));
			assertTrue(file.getName().endsWith(".xml"));
		}
	}

	@Test
	public void isLocalOnlyForAnUnmappedRoot() {
		assertFalse(translater.isLocal("/"));
		// Z has no mapping in the settings, so it stays local.
		assertTrue(translater.isLocal("Z"));
	}
}
