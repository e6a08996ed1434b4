/*
 * Dialog button handler that returns the user to the WebDAVNav screen.
 */
package net.ixvelix.webdisk.Activities;

import net.ixvelix.webdisk.WebDAVNav;

class SyncViewHomeListener implements android.content.DialogInterface.OnClickListener {
    final SyncViewActivity activity;

    SyncViewHomeListener(SyncViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        android.content.Intent i = new android.content.Intent(activity, WebDAVNav.class);
        // CLEAR_TOP means that if WebDAVNav is already in the task, the activities above it are
        // closed rather than a second copy being stacked on top.
        i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
}
