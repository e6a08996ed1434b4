/*
 * Applies upload progress messages to UploadCommand's dialog: arg1 is the percentage for the bar
 * and obj the file name shown under the uploading text. For example, arg1 40 with obj "a.txt" sets
 * the bar to 40 and puts "a.txt" on the second line.
 */
package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

import net.ixvelix.webdisk.R;

class UploadHandler extends Handler {

    final UploadCommand owner;

    UploadHandler(UploadCommand owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        int percent = msg.arg1;
        String filename = (String) msg.obj;
        owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_uploading) + "\n" + filename);
        owner.progressDialog.setProgress(percent);
    }
}
