/*
 * Handles Cancel on MultiUploader's dialog: it cancels the running agent with interruption allowed
 * and closes the dialog. Before the first upload starts, it does nothing.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class UploadCancelListener2 implements DialogInterface.OnClickListener {		
    final MultiUploader owner;

	UploadCancelListener2 (MultiUploader owner) {
		this.owner = owner;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int whichButton) {
		if (owner.task != null) {
			owner.task.cancel(true);
			owner.progressDialog.dismiss();
		}
    }
}
