/*
 * Keeps a LocalBrowser reference for a dialog button; the click handler is empty and changes
 * nothing.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserSkipListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    LocalBrowserSkipListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
