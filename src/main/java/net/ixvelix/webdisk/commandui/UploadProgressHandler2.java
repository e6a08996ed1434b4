/*
 * Updates MultiUploader's dialog from each message: arg1 sets the bar and obj is the path shown
 * under the uploading text. The value -1 has no special meaning here, and arg2 is not read.
 */
package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

import net.ixvelix.webdisk.R;

class UploadProgressHandler2 extends Handler {
    final MultiUploader owner;

	UploadProgressHandler2(MultiUploader owner) {
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		int progress = msg.arg1;
		String path = (String)msg.obj;
		String msg1 = owner.progressDialog.getContext().getString(R.string.msg_uploading);
		msg1 += "\n" + path;
		owner.progressDialog.setMessage(msg1);
		owner.progressDialog.setProgress(progress);		
	}
}
