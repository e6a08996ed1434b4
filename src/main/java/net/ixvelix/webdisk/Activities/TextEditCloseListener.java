/*
 * Dialog button handler that closes the text editor by finishing its activity; it sets no result
 * first.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class TextEditCloseListener implements DialogInterface.OnClickListener {

	final TextEditActivity activity;
	
	TextEditCloseListener(TextEditActivity activity) {
		this.activity = activity;
	}
	
	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.finish();				

	}
}
