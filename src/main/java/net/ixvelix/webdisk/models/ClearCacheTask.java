/*
 * Runnable that empties a site's cache directory on whatever thread runs it.
 */
package net.ixvelix.webdisk.models;

import java.io.File;

class ClearCacheTask implements Runnable {
	final Site site;
	ClearCacheTask(Site site) {
		super();
		this.site = site;
	}
	public void run() {
		String dirPath = site.getCachePath(true);
		 if ( dirPath != null) {
			File dir = new File(dirPath);
			File files[] = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					// File.delete fails on a non-empty subdirectory, so only files and empty
					// folders go.
					f.delete();
				}
			}
		
		 }
		
	}
}
