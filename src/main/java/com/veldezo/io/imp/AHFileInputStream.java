/*
 * Opens a byte stream for a path on a mapped root. It reads from the SMB server directly when the
 * root has credentials and from the named file otherwise. The FileInputStream base is opened on
 * the AHFile cache path, which first downloads a copy, but every read goes to the delegate built
 * by init. Closing shuts the base first, then the delegate.
 */
package com.veldezo.io.imp;

import com.veldezo.io.AHFile;
import com.veldezo.io.PathTranslater;
import com.veldezo.io.SingletonInit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.FilenameUtils;

public class AHFileInputStream extends FileInputStream{
	
	private InputStream in;
	
	public AHFileInputStream(String name) throws IOException {
		// The base constructor throws if the cache copy or local file does not exist, before init
		// runs.
		super(new AHFile(name).getAbsolutePath());
		try {
			init(name);
		} catch (IOException e) {
			// The base stream is already open, so it is closed before the failure is rethrown.
			super.close();
			throw e;
		}
	}
	public AHFileInputStream(File file) throws IOException {
		super(new AHFile(file).getAbsolutePath());
		try {
			init(file);
		} catch (IOException e) {
			super.close();
			throw e;
		}
	}
	public int read() throws IOException {
		return in.read();
	}
	public int read(byte[] b) throws IOException {
		return in.read(b, 0, b.length);
	}
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
	public void close() throws IOException {
		super.close();
		in.close();
	}
	
	private void init(File file) throws IOException{
		// An AHFile's getAbsolutePath() names its cache copy, so resolve its own path.
		init(new File(file.getPath()).getAbsolutePath());
	}
	
	private void init(String name) throws IOException{
		PathTranslater pathTranslater = new SMBFilePathTranslaterImp();
		String root = FilenameUtils.getPrefix(name).substring(0, 1);
		if (!pathTranslater.isLocal(root)) {
			String netPath = pathTranslater.toNet(name);
			NtlmPasswordAuthentication auth = SingletonInit.getInstance()
					.getAuthMap().get(root);
			SmbFile remoteFile = new SmbFile(netPath,auth);
			// A remote path is read straight from the server, not from the downloaded cache copy.
			remoteFile.connect();
			in = new SmbFileInputStream(remoteFile);
		} else {
			in = new FileInputStream(name);
		}
	}
}
