/*
 * Loads the drive-root map once and logs on to each SMB server it names. Each property key is a
 * root, and its value holds user, password, host and share directory. procAuth splits the value
 * into dirMap, mapping root to host plus directory. Only after a successful logon does it also
 * fill authMap, mapping root to credentials. Other classes treat a root as remote exactly when
 * authMap holds it.
 */
package com.veldezo.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingletonInit {

	private static final Logger log = LoggerFactory.getLogger(SingletonInit.class);

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile SingletonInit instance = null;

	public final static String CONFI_FILE = "AHNetworkMap.properties";

	private SingletonInit() {
		Properties dataproperties = new Properties();
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(CONFI_FILE);
		try {
			dataproperties.load(is);
		} catch (IOException e) {
			// A read failure is only printed, leaving both maps empty so every root is treated as
			// local.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		Enumeration<?> enumeration = dataproperties.propertyNames();
		while (enumeration.hasMoreElements()) {
			String root = (String) enumeration.nextElement();
			procAuth(root, dataproperties.getProperty(root));
		}
	}

	public static SingletonInit getInstance() {
		if (instance == null) {
			synchronized (SingletonInit.class) {
				if (instance == null) {
					instance = new SingletonInit();
				}
			}
		}
		return instance;
	}

	/**
	 * These initializers run before the constructor body, so the maps exist when procAuth fills
	 * them even though they are declared below it.
	 */
	private Map<String, String> dirMap = new HashMap<String, String>();
	private Map<String, NtlmPasswordAuthentication> authMap = new HashMap<String, NtlmPasswordAuthentication>();

	/**
	 * 支持两种格式 host;user:password@host/dir
	 * 以及 user:password@host/dir
	 * 
	 * @param root
	 * @param fullPath
	 */
	private void procAuth(String root, String fullPath) {
		String ipAddress = null;
		String password = null;
		String userName = null;

		// 在windows下这里配值的时候路径分割多数用了\\ ，转换成/
		fullPath = fullPath.replace("\\", "/");
		log.info("========fullPath:" + root);

		// With a host prefix, e.g. host;u:pw@host/share, the address sits before the semicolon and
		// the user between it and the first colon. Without one, e.g. u:pw@host/share, the address
		// runs from the last @ to the first slash after index 0.
		if (fullPath.contains(";")) {
			ipAddress = fullPath.substring(0, fullPath.indexOf(";"));
			userName = fullPath.substring(fullPath.indexOf(";") + 1,
					fullPath.indexOf(":"));
		} else {
			ipAddress = fullPath.substring(fullPath.lastIndexOf("@") + 1,
					fullPath.indexOf("/", 1));
			userName = fullPath.substring(0, fullPath.indexOf(":"));
		}

		// Drops everything up to the first colon, cuts at the next slash and removes @host, which
		// leaves pw in both examples.
		String removeString = fullPath.replace(
				fullPath.substring(0, fullPath.indexOf(":") + 1), "");
		removeString = removeString.substring(
				0, removeString.indexOf("/", 1));
		password = removeString.replace("@" + ipAddress, "");

		dirMap.put(root, ipAddress
				+ fullPath.substring(fullPath.indexOf("/", 1), fullPath.length()));
		try {
			// 禁用dfs
			System.setProperty("jcifs.smb.client.dfs.disabled", "true");
			InetAddress ip = InetAddress.getByName(ipAddress);
			UniAddress dc = new UniAddress(ip);
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
					ipAddress, userName, password);
			SmbSession.logon(dc, auth);
			// Credentials are kept only after the logon succeeds; a bad host or login leaves the
			// root out of authMap, so it is then handled as local.
			authMap.put(root, auth);
			log.info("========登录成功==========");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			log.error("smb ip {} error", ipAddress);
		} catch (SmbException e) {
			e.printStackTrace();
			log.error("smb username:{} error", userName);
		}
	}

	public Map<String, String> getDirMap() {
		return dirMap;
	}

	public Map<String, NtlmPasswordAuthentication> getAuthMap() {
		return authMap;
	}
}
