/*
 * Dialog button handler that opens the shown document in the in-app WebBrowser activity. It passes
 * the current server's local storage path and the document's media path as intent extras.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;
import android.content.Intent;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.utils.Log2;

class DOCOpenInBrowserListener implements DialogInterface.OnClickListener {

	final DOCViewActivity activity;
	final String mediaPath;
	
	DOCOpenInBrowserListener(DOCViewActivity activity,String mediaPath) {
		this.activity = activity;
		this.mediaPath = mediaPath;
	}
	
	/// user taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log2.log("DOCViewActivity","Open in browser");

		// Read at tap time, so it follows whichever server is current when the button is pressed,
		// not when the dialog was built.
		String storagePath = AppSettings.getInstance().getCurrentServer().getLocalPath(true);
		Intent i = new Intent(activity,WebBrowser.class);
		i.putExtra("storagePath",storagePath);
		i.putExtra("mediaPath", mediaPath);
		activity.startActivity(i);
		
	}
}
