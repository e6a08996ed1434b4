/*
 * Dialog button handler for the generic viewer whose click does nothing beyond whatever the dialog
 * itself does on a button tap.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class GenericViewNoOpListener implements DialogInterface.OnClickListener {

	final GenericViewActivity activity;
	
	GenericViewNoOpListener(GenericViewActivity activity) {
		this.activity = activity;
	}
	
	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
