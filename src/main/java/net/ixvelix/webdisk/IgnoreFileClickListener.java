/*
 * Dialog button handler that clears the stored root URI, turns on showing hidden items in
 * AppSettings and then finishes the WebDAVNav activity.
 */
package net.ixvelix.webdisk;

import android.content.DialogInterface;

import net.ixvelix.webdisk.models.AppSettings;

class IgnoreFileClickListener implements DialogInterface.OnClickListener {
	final WebDAVNav nav;
    IgnoreFileClickListener(WebDAVNav nav) {
		this.nav = nav;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings.getInstance().setRootUri(null);
		AppSettings.getInstance().setShowHidden(true);
		nav.finish();
	}
}
