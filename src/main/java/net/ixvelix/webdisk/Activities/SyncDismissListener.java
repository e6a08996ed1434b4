/*
 * Dismiss button handler for a SyncEditActivity dialog whose click does nothing beyond the
 * dialog's default handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class SyncDismissListener implements DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    SyncDismissListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing.
    }
}
