/*
 * Dialog button handler for the in-app browser whose click does nothing beyond whatever the dialog
 * itself does on a button tap.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class WebBrowserNoOpListener implements DialogInterface.OnClickListener {
	
	final WebBrowser browser;
	
	WebBrowserNoOpListener(WebBrowser browser) {
		this.browser = browser;
	}
	
	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
