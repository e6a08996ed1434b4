/*
 * Dialog button handler for the ePub viewer whose click does nothing beyond whatever the dialog
 * itself does on a button tap.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class EPubViewDismissListener implements DialogInterface.OnClickListener {
	final ePubViewActivity activity;

	EPubViewDismissListener(ePubViewActivity activity) {
		this.activity = activity;
	}
	
	/// user taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
