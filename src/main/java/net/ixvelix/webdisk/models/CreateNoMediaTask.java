/*
 * Runnable that creates a site's cache directory and an empty .nomedia file, reporting any I/O
 * failure only as a printed stack trace.
 */
package net.ixvelix.webdisk.models;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class CreateNoMediaTask implements Runnable {
	final Site site;
	final String dirPath;
	final String basePath;

	CreateNoMediaTask(Site site, String dirPath, String basePath) {
		this.site = site;
		this.dirPath = dirPath;
		this.basePath = basePath;

	}

	public void run() {
		(new File(dirPath)).mkdirs();
		try {
			// Opening and closing the stream creates the empty file, or truncates an existing one;
			// it goes under basePath, not under dirPath.
			FileOutputStream os = new FileOutputStream(
					new File(basePath + "/.nomedia"));
			os.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}}
