/*
 * Delete button handler that removes one stored sync by its row id and then refreshes the
 * activity's list.
 */
package net.ixvelix.webdisk.Activities;

class SyncViewDeleteListener implements android.content.DialogInterface.OnClickListener {
    final SyncViewActivity activity;
    final net.ixvelix.webdisk.models.Sync sync;

    SyncViewDeleteListener(SyncViewActivity activity, net.ixvelix.webdisk.models.Sync sync) {
        this.activity = activity;
        this.sync = sync;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        activity.syncManager.deleteSync(sync.getRowId());
        // The list is rebuilt after the delete so the removed sync no longer appears.
        activity.updateList();
    }
}
