/*
 * Cancel button handler for a SyncEditActivity dialog that does nothing, so the dialog's default
 * handling is all that happens.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    SyncCancelListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing..
    }
}
