/*
 * Close button handler for a RemoteBrowser dialog that does nothing, so the dialog's own default
 * handling is all that happens.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class BrowserCloseListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    BrowserCloseListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
