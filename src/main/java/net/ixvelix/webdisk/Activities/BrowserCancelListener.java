/*
 * Dialog button handler for RemoteBrowser that does nothing itself, so tapping the button only
 * triggers the dialog's default handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class BrowserCancelListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    BrowserCancelListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
