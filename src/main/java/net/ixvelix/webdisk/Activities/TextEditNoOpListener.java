/*
 * Dialog button handler for the text editor whose click does nothing beyond whatever the dialog
 * itself does on a button tap.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class TextEditNoOpListener implements DialogInterface.OnClickListener {

	final TextEditActivity activity;
	
	TextEditNoOpListener(TextEditActivity activity) {
		this.activity = activity;
	}
	
	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
