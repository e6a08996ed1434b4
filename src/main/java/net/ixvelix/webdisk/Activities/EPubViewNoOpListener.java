/*
 * Dialog button handler for the ePub viewer whose click does nothing beyond whatever the dialog
 * itself does on a button tap.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class EPubViewNoOpListener implements DialogInterface.OnClickListener {
	final ePubViewActivity activity;
	EPubViewNoOpListener(ePubViewActivity activity) {
		this.activity = activity;
	}
	
	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
