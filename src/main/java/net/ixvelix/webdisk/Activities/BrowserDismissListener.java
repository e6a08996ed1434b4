/*
 * Dialog button handler for RemoteBrowser with an empty body, so tapping it has no effect beyond
 * the dialog's default handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class BrowserDismissListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    BrowserDismissListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
