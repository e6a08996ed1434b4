package net.ixvelix.webdisk.client;

/**
 * Receives progress of an archive extraction: arg1 = total files, what = files done,
 * arg2 = percent.
 */
public interface ProgressListener {
	void onProgress(String message, int arg1, int what, int arg2);
}
