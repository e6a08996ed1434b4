/*
 * Dialog button listener for LocalBrowser; onClick is empty, so the press causes no action.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserWaitListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    LocalBrowserWaitListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
