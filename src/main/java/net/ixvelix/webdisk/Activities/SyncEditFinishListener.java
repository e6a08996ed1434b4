/*
 * Dialog button handler that closes the sync editor with RESULT_OK, so a caller that started it
 * for a result learns the edit finished.
 */
package net.ixvelix.webdisk.Activities;

class SyncEditFinishListener implements android.content.DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    SyncEditFinishListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        activity.setResult(android.app.Activity.RESULT_OK);
        activity.finish();
    }
}
