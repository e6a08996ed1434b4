/*
 * Handles the cancel button of the extraction progress dialog: once an extraction task exists, it
 * asks that task to stop and closes the dialog.
 */
package net.ixvelix.webdisk.file.command;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final UncompressCommand owner;

	CancelClickListener(UncompressCommand owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.task != null) {
			owner.task.cancel(false);
			owner.progressDialog.dismiss();
		}
	}
}
