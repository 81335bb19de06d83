package com.veldezo.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The test share as jCIFS itself sees it, with the credentials that SingletonInit logged on for
 * the root "/"; a path here is an absolute Linux path, as AHFile takes it.
 */
public final class Share {

	public static SmbFile file(String path) throws IOException {
		return new SmbFile("smb://127.0.0.1/share" + path, SingletonInit.getInstance()
				.getAuthMap().get("/"));
	}

	public static void write(String path, byte[] data) throws IOException {
		SmbFile parent = file(path.substring(0, path.lastIndexOf('/') + 1));
		if (!parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new SmbFileOutputStream(file(path));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] read(String path) throws IOException {
		InputStream in = new SmbFileInputStream(file(path));
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}
}
