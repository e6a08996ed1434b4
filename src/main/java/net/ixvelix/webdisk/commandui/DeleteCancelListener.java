/*
 * Handles the Cancel button on the delete progress dialog. When a delete task exists, it cancels
 * that task and closes the dialog; before that, pressing it does nothing.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

    final DeleteCommand2 owner;

    DeleteCancelListener(DeleteCommand2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.task != null) {
            owner.task.cancel(true);
            owner.progressDialog.dismiss();
        }
    }
}
