/*
 * Dialog button handler tied to a LocalBrowser whose click callback performs no work at all.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserResetListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserResetListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
