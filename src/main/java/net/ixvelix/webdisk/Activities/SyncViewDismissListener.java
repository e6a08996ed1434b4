/*
 * Dismiss button handler for a sync list dialog; its click does nothing beyond closing the dialog.
 */
package net.ixvelix.webdisk.Activities;

class SyncViewDismissListener implements android.content.DialogInterface.OnClickListener {
    final SyncViewActivity activity;

    SyncViewDismissListener(SyncViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
