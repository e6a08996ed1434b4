/*
 * Brings the main WebDAVNav screen to the front when the dialog button is tapped. CLEAR_TOP
 * finishes any activities stacked above an existing WebDAVNav instead of starting another copy.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;
import android.content.Intent;

import net.ixvelix.webdisk.WebDAVNav;

class OpenBrowserClickListener implements DialogInterface.OnClickListener {

    final SyncEditActivity activity;

    OpenBrowserClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, WebDAVNav.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

}
