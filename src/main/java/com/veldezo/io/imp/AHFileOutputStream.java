/*
 * Opens a byte stream that writes a path on a mapped root. It writes straight to the SMB server
 * when the root has credentials and to the named file otherwise. The FileOutputStream base is
 * opened on the AHFile cache path, which downloads any existing remote copy and then truncates it.
 * All writes go to the delegate from init, so for a remote root the cache copy is left empty.
 * Closing shuts the base first, then the delegate.
 */
package com.veldezo.io.imp;

import com.veldezo.io.AHFile;
import com.veldezo.io.PathTranslater;
import com.veldezo.io.SingletonInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class AHFileOutputStream extends FileOutputStream {

	private OutputStream out;

	public AHFileOutputStream(String name) throws IOException {
		super(new AHFile(name).getAbsolutePath());
		try {
			init(name);
		} catch (IOException e) {
			// The base stream is already open, so it is closed before the failure is rethrown.
			super.close();
			throw e;
		}
	}

	public AHFileOutputStream(File file) throws IOException {
		super(new AHFile(file).getAbsolutePath());
		try {
			init(file);
		} catch (IOException e) {
			super.close();
			throw e;
		}
	}

	private void init(File file) throws IOException {
		// An AHFile's getAbsolutePath() names its cache copy, so resolve its own path.
		init(new File(file.getPath()).getAbsolutePath());
	}

	private void init(String name) throws IOException {
		PathTranslater pathTranslater = new SMBFilePathTranslaterImp();
		String root = FilenameUtils.getPrefix(name).substring(0, 1);
		if (!pathTranslater.isLocal(root)) {
			String netPath = pathTranslater.toNet(name);
			NtlmPasswordAuthentication auth = SingletonInit
					.getInstance().getAuthMap().get(root);
			SmbFile remoteFile = new SmbFile(netPath, auth);
			remoteFile.connect();
			// SmbFileOutputStream created this way overwrites the remote file, so what is written
			// here replaces its contents.
			out = new SmbFileOutputStream(remoteFile);
		} else {
			out = new FileOutputStream(name);
		}
	}

	/**
	 * Each write overload forwards to the delegate, never to the base stream.
	 */
	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void close() throws IOException {
		super.close();
		out.close();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

}
