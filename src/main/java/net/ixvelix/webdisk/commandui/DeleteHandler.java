/*
 * Applies delete progress messages to DeleteCommand2's dialog by setting its bar to the percentage
 * carried in arg1.
 */
package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

class DeleteHandler extends Handler {

    final DeleteCommand2 owner;

    DeleteHandler(DeleteCommand2 owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        int percent = msg.arg1;
        owner.progressDialog.setProgress(percent);
    }
}
