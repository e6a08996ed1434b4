/*
 * Holds a LocalBrowser for a dialog button whose click callback is empty, so no action follows the
 * press.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserKeepListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserKeepListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
