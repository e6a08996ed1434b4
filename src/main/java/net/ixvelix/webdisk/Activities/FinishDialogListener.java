/*
 * Dialog button handler that finishes the MediaBrowser activity when clicked and ignores the
 * button index it receives.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

    final MediaBrowser browser;

    FinishDialogListener(MediaBrowser player) {
        super();
        browser = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.finish();
    }
}
