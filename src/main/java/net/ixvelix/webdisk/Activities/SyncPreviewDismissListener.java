/*
 * Dismiss button handler for a sync preview dialog; its click does nothing beyond closing the
 * dialog.
 */
package net.ixvelix.webdisk.Activities;

class SyncPreviewDismissListener implements android.content.DialogInterface.OnClickListener {
    final SyncPreviewActivity activity;

    SyncPreviewDismissListener(SyncPreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
