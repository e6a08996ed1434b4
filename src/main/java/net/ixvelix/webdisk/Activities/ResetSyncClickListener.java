/*
 * On confirmation, wipes a sync's history by clearing the last sync date and both remembered state
 * maps, remote and local. It saves the sync and then redraws the form.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.Date;
import java.util.HashMap;

import net.ixvelix.webdisk.models.AppSettings;

class ResetSyncClickListener implements DialogInterface.OnClickListener {

    final SyncEditActivity activity;

    ResetSyncClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.sync.setLastSync((Date) null);
        // Fresh empty maps mean the next sync has no earlier remote or local state to compare
        // against.
        activity.sync.setLastStateRemote(new HashMap());
        activity.sync.setLastStateLocal(new HashMap());
        AppSettings.getInstance().saveSync(activity.sync, true);
        // The refresh comes after the save, so the fields show the cleared, stored state.
        activity.refreshFields();
    }
}
