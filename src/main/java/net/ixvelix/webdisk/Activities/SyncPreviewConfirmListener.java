/*
 * On confirm, gives the activity's sync helper the activity as both context and listener, then
 * starts the sync.
 */
package net.ixvelix.webdisk.Activities;

class SyncPreviewConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SyncPreviewActivity activity;

    SyncPreviewConfirmListener(SyncPreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        activity.syncUtil.setContext(activity);
        activity.syncUtil.setListener(activity);
        // Context and listener are set before start() so the run has both from its first step.
        activity.syncUtil.start();
    }
}
