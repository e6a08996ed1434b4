/*
 * Handles the Cancel button for a SingleDownloader's dialog. When a task exists, it sets the
 * command's cancelled flag, cancels the task and closes the dialog; otherwise it does nothing.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class MoveCancelListener implements DialogInterface.OnClickListener {

    final SingleDownloader command;

    MoveCancelListener(SingleDownloader command) {
        this.command = command;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (command.task != null) {
            command.cancelled = true;
            command.task.cancel(true);
            command.progressDialog.dismiss();
        }
    }
}
