/*
 * Handles the Cancel button on MultiDownloader's progress dialog. It sets owner.cancelled before
 * cancelling, so error callbacks that arrive afterwards are not reported. It then cancels the task
 * with interruption allowed and closes the dialog.
 */
package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {		
    final MultiDownloader owner;

	DownloadCancelListener (MultiDownloader owner) {
		this.owner = owner;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int whichButton) {
	    // Before the first file starts, task is null and the click does nothing.
	    if (owner.task != null) {
	        owner.cancelled = true;
	        owner.task.cancel(true);
	        owner.progressDialog.dismiss();
	    }
    }
}
