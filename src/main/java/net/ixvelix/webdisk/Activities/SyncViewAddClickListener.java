/*
 * Opens the sync editor in response to a click and waits for its result.
 */
package net.ixvelix.webdisk.Activities;

class SyncViewAddClickListener implements android.view.View.OnClickListener {
    final SyncViewActivity activity;

    SyncViewAddClickListener(SyncViewActivity activity) {
        this.activity = activity;
    }


    public void onClick(android.view.View v) {
        android.content.Intent i = new android.content.Intent(activity, SyncEditActivity.class);
        // Request code 3 identifies this editor result when it returns to the activity.
        activity.startActivityForResult(i, 3);
    }
}
