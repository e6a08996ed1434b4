/*
 * Cancel button handler for a sync preview dialog; its click does nothing beyond the dialog's own
 * dismissal.
 */
package net.ixvelix.webdisk.Activities;

class SyncPreviewCancelListener implements android.content.DialogInterface.OnClickListener {
    final SyncPreviewActivity activity;

    SyncPreviewCancelListener(SyncPreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
