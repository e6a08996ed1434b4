/*
 * Updates MultiDownloader's progress dialog from each message: arg1 is the progress value, and obj
 * is the path shown under the downloading text.
 */
package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

import net.ixvelix.webdisk.R;

class DownloadProgressHandler extends Handler {
    final MultiDownloader owner;

	DownloadProgressHandler(MultiDownloader owner) {
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		int progress = msg.arg1;
		String path = (String)msg.obj;
		// The value -1 means no progress value is sent. The bar becomes indeterminate, and arg2 is
		// shown as the total size, for example "2048 kB".
		if (progress == -1) {
			if (!owner.progressDialog.isIndeterminate()) {
				owner.progressDialog.setIndeterminate(true);
			}
			int totalSize = msg.arg2;
			String msg1 = owner.progressDialog.getContext().getString(R.string.msg_downloading);
			msg1 += "\n" + path;
			msg1 += "\n" + totalSize + " kB";
			owner.progressDialog.setMessage(msg1);
		} else {
			// The bar is switched back to determinate before setProgress, so a file that follows a
			// -1 message shows its bar again.
			if (owner.progressDialog.isIndeterminate()) {
				owner.progressDialog.setIndeterminate(false);
			}
			String msg1 = owner.progressDialog.getContext().getString(R.string.msg_downloading);
			msg1 += "\n" + path;
			owner.progressDialog.setMessage(msg1);
			owner.progressDialog.setProgress(progress);
		}
	}
	
}
