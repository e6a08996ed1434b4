/*
 * Handles the Cancel button on the upload progress dialog. When an upload task exists, it cancels
 * that task and closes the dialog; before that, pressing it does nothing.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class UploadCancelListener3 implements DialogInterface.OnClickListener {

    final UploadCommand owner;

    UploadCancelListener3(UploadCommand owner) {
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
