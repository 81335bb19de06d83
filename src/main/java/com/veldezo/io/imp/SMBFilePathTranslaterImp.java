/*
 * Turns drive-root paths into SMB URLs using SingletonInit's map. It also picks unique cache file
 * names under smb-cache in the JVM temp directory, which the static block creates when the class
 * loads.
 */
package com.veldezo.io.imp;

import com.veldezo.io.PathTranslater;
import com.veldezo.io.SingletonInit;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class SMBFilePathTranslaterImp implements PathTranslater {

	public static final String SMB_HEAD = "smb://";

	public static final String TMP_ROOT = System.getProperty("java.io.tmpdir");

	public static final File TMP_ROOT_DIR = new File(TMP_ROOT, "smb-cache");

	static {
		if (!TMP_ROOT_DIR.exists()) {
			TMP_ROOT_DIR.mkdirs();
		}
	}

	public String toLocal(String netPath) {
		String fileName = FilenameUtils.getBaseName(netPath);
		fileName = fileName + "_" + UUID.randomUUID() + "."
				+ FilenameUtils.getExtension(netPath);
		return FilenameUtils.concat(
				TMP_ROOT_DIR.getAbsolutePath(), fileName);
	}

	public boolean isLocal(String root) {
		// Local means no stored credentials, which includes roots whose logon failed.
		if (SingletonInit.getInstance().getAuthMap().containsKey(root)) {
			return false;
		}
		return true;
	}

	public String toNet(String localPath) {
		String root = FilenameUtils.getPrefix(localPath).substring(0, 1);
		String path = FilenameUtils.normalizeNoEndSeparator(
				FilenameUtils.getPath(localPath)).replace("\\", "/");
		String fileName = FilenameUtils.getName(localPath);
		String smbBody = SingletonInit.getInstance().getDirMap().get(root);
		StringBuffer netPahtBuff = new StringBuffer(SMB_HEAD);
		netPahtBuff.append(smbBody);
		netPahtBuff.append("/");
		netPahtBuff.append(path);
		netPahtBuff.append("/");
		netPahtBuff.append(fileName);
		System.out.println(netPahtBuff);
		return netPahtBuff.toString();
	}
}
