/*
 * Handles the Cancel button on the folder-creation progress dialog. When a create task exists, it
 * cancels that task and closes the dialog; before the first task starts, pressing it does nothing.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class CreateFolderCancelListener implements DialogInterface.OnClickListener {

    final CreateFolderCommand owner;

    CreateFolderCancelListener(CreateFolderCommand owner) {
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
