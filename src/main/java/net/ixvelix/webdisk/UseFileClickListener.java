/*
 * Dialog click handler that keeps a WebDAVNav reference but takes no action in onClick; the button
 * press only closes the dialog.
 */
package net.ixvelix.webdisk;

import android.content.DialogInterface;

class UseFileClickListener implements DialogInterface.OnClickListener
{
    final WebDAVNav nav;
	UseFileClickListener(WebDAVNav nav) {
		this.nav = nav;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
