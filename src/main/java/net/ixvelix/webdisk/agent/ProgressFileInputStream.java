/*
 * Wraps a FileInputStream so each buffered read posts the upload percentage to a Handler and
 * checks whether the owning UploadFileAgent was cancelled, throwing IOException to stop the read
 * when it was.
 */
package net.ixvelix.webdisk.agent;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A File input stream which will relay file upload progress information.
 */
class ProgressFileInputStream extends FileInputStream {
	final UploadFileAgent uploadAgent;
	private Handler progressHandler = null;
	private long totalLength = 0;
	private long bytesRead = 0;
	private String fileName = "";
	public ProgressFileInputStream(UploadFileAgent uploadAgent, File file, long length, Handler progressHandler) throws FileNotFoundException {
		super(file);
		this.uploadAgent = uploadAgent;
		this.fileName = file.getName();
		this.totalLength = length;
		this.progressHandler = progressHandler;
	}
	
	@Override
	public synchronized int read(byte[] buffer, int offset, int count)
	                throws IOException {
		int value = super.read(buffer, offset, count);
		
		if (value > 0) {
			bytesRead += value;
		}
		
		// Percent is of the length passed in, not the file's size: 2048 of 8192 bytes gives 25; a
		// message goes out on every call, including the end-of-stream read that returns -1.
		int percent = (int) ((float)bytesRead / (float)totalLength * 100);
		
		Message msg = new Message();
		msg.arg1 = percent;
		msg.obj = this.fileName;
		
		progressHandler.sendMessage(msg);
		
		// check for abort here
		if(this.uploadAgent.isCancelled()) {
			throw new IOException();
		}
		
		return value;
	}
}
