/*
 * Updates the extraction dialog from handler messages.
 */
package net.ixvelix.webdisk.file.command;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final UncompressCommand owner;

	ProgressHandler(UncompressCommand owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 holds the total, what the count done and arg2 the percent; for 10, 3 and 30 the
		// dialog shows "Extracted 3 of 10" with the bar at 30.
		int max = msg.arg1;
		int count = msg.what;
		int percent = msg.arg2;
		owner.progressDialog.setMessage("Extracted " + count + " of " + max);
		owner.progressDialog.setProgress(percent);
	}
}
