/*
 * Converts paths between mapped drive roots, SMB URLs and local cache files.
 */
package com.veldezo.io;

public interface PathTranslater {
	
	public String toLocal(String netPath);
	
	public boolean isLocal(String root);
	
	public String toNet(String localPath);
}
