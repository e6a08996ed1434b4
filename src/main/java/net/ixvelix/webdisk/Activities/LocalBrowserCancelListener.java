/*
 * Holds a LocalBrowser reference for a dialog button whose click handler does nothing, so clicking
 * has no further effect.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserCancelListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    LocalBrowserCancelListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
