/*
 * Dialog button listener bound to a LocalBrowser; its onClick body is empty, so the click triggers
 * nothing.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class LocalBrowserDismissListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserDismissListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
