/*
 * Presents a file on a mapped drive root as an ordinary File whose bytes sit in a local cache
 * copy. Construction makes the path absolute and, for a root that has SMB credentials, downloads
 * the remote file into a temporary copy through cacheFile, which also keeps the remote handle in
 * netFile. Afterwards getAbsolutePath names the cache copy, and existence, readability and length
 * checks go to the server when a handle is set. Changes reach the server only when the caller
 * invokes uploadFile.
 */
package com.veldezo.io;

import com.veldezo.io.imp.SMBFilePathTranslaterImp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public final class AHFile extends File {

	private PathTranslater pathTranslater = new SMBFilePathTranslaterImp();

	private File localFile;

	/**
	 * Set only by cacheFile, so null marks a local root; mkdir, exists, canRead and length branch
	 * on it.
	 */
	private SmbFile netFile;

	/**
	 * The path the caller named, made absolute; kept apart because getAbsolutePath is overridden
	 * to return the cache path.
	 */
	private String virtualPath;

	public AHFile(String parent, String child) throws IOException {
		super(parent, child);
		// super. is needed here: the override reads localFile, which stays null until downloadFile
		// returns.
		this.virtualPath = super.getAbsolutePath();
		this.localFile = downloadFile();
	}

	public AHFile(File file) throws IOException {
		// getPath(), because an AHFile's getAbsolutePath() names its cache copy.
		this(file.getPath());
	}

	public AHFile(String pathname) throws IOException {
		super(pathname);
		this.virtualPath = super.getAbsolutePath();
		this.localFile = downloadFile();
	}

	@Override
	public String getAbsolutePath() {
		// 返回本地缓存文件的路径
		return localFile.getAbsolutePath();
	}

	@Override
	public boolean mkdir() {
		boolean sucess = true;
		try {
			if (null == netFile) {
				sucess = localFile.mkdir();
			} else {
				// The jcifs call returns nothing, so a remote directory counts as made unless it
				// throws.
				netFile.mkdir();
			}
		} catch (SmbException e) {
			e.printStackTrace();
			sucess = false;
		}
		return sucess;
	}

	@Override
	public boolean mkdirs() {
		boolean sucess = true;
		try {
			// Holds only when downloadFile returned the named path itself, which it does for a
			// root without credentials.
			if (isLocal()) {
				sucess = localFile.mkdirs();
			} else {
				netFile.mkdirs();
			}
		} catch (SmbException e) {
			e.printStackTrace();
			sucess = false;
		}
		return sucess;
	}

	@Override
	public boolean exists() {
		boolean exists = true;
		try {
			if (null == netFile) {
				exists = new File(virtualPath).exists();
			} else {
				exists = netFile.exists();
			}
		} catch (SmbException e) {
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}

	@Override
	public boolean canRead() {
		boolean isRead = true;
		try {
			if (null == netFile) {
				isRead = new File(virtualPath).canRead();
			} else {
				isRead = netFile.canRead();
			}
		} catch (SmbException e) {
			e.printStackTrace();
			isRead = false;
		}
		return isRead;
	}

	@Override
	public long length() {
		// Stays 0 when the SMB call fails, so a failure reads as an empty file.
		long fileLength = 0;
		try {
			if (null == netFile) {
				fileLength = new File(virtualPath).length();
			} else {
				fileLength = netFile.length();
			}
		} catch (SmbException e) {
			e.printStackTrace();
		}
		return fileLength;
	}

	private boolean isLocal() {
		return virtualPath.equals(getAbsolutePath());
	}

	/**
	 * 从smb下载文件到本地文件服务器
	 */
	private File downloadFile() throws IOException {
		File localFile = new File(virtualPath);
		// The root is the first character of the path prefix, e.g. Z for Z:\a\f.txt, and is the
		// key into both credential maps.
		String root = FilenameUtils.getPrefix(virtualPath).substring(0, 1);
		if (!pathTranslater.isLocal(root)) {
			String netPath = pathTranslater.toNet(virtualPath);
			String localPath = pathTranslater.toLocal(netPath);
			localFile = new File(localPath);
			// The temporary copy is removed when the JVM exits normally.
			localFile.deleteOnExit();
			cacheFile(
					netPath,
					localFile,
					SingletonInit.getInstance()
							.getAuthMap().get(root), true);
		} else {
			// A local root gets its parent directories made up front, so later writes to the path
			// can succeed.
			File parentFile = localFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
		return localFile;
	}

	/**
	 * 上传文件到smb文件服务器 只有调用该方法的时候 才会真正上传文件 如果写文件过程中会先操作本地文件服务器
	 */
	public void uploadFile() throws IOException {
		// Nothing is sent for a local root, or if the cache file was never created.
		if (!isLocal() && localFile.exists()) {
			String root = FilenameUtils.getPrefix(
					virtualPath).substring(0, 1);
			String netPath = pathTranslater.toNet(virtualPath);
			cacheFile(
					netPath,
					localFile,
					SingletonInit.getInstance()
							.getAuthMap().get(root), false);
		}
	}

	/**
	 * 在smb于本地硬盘之间做文件传输
	 * 
	 * @param netPath
	 * @param localFile
	 * @param auth
	 * @param downloadAble
	 *            是否是下载模式
	 * @throws IOException
	 */
	private void cacheFile(String netPath, File localFile, NtlmPasswordAuthentication auth,
			boolean downloadAble) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Stores the handle in the field, which from then on answers exists, canRead and
			// length from the server.
			netFile = new SmbFile(netPath, auth);
			// Missing remote parent directories are created in both directions, even before a
			// download.
			SmbFile parent = new SmbFile(netFile.getParent(), auth);
			if (!parent.exists()) {
				parent.mkdirs();
			}
			netFile.connect();
			// A download copies only when the remote path already is a file; an upload also
			// creates a missing remote file.
			if (!downloadAble || netFile.isFile()) {
				in = downloadAble ? new SmbFileInputStream(netFile)
						: new FileInputStream(localFile);
				out = downloadAble ? new FileOutputStream(localFile)
						: new SmbFileOutputStream(netFile);
				IOUtils.copy(in, out);
				out.flush();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Both streams are closed quietly, so a close failure cannot replace the exception
			// rethrown above.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	public static void main(String[] args) throws IOException {
		AHFile ahFile = new AHFile(
				"Y:\\2014\\03\\04\\1.2.3.4.100000066011189206.1393937353215.3283.xml");
		System.out.println(ahFile.getAbsolutePath());
	}
}
