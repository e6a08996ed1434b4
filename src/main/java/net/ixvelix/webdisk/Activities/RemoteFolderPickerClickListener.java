/*
 * Opens RemoteFolderChooser rooted at the sync's remote URL. The account's common name is used as
 * both the starting and the root folder name. SyncEditActivity gets the result under request code
 * 2, which keeps it apart from the local folder picker's code 1.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Intent;
import android.preference.Preference;

class RemoteFolderPickerClickListener implements Preference.OnPreferenceClickListener {
    final SyncEditActivity activity;

    RemoteFolderPickerClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        String rootName = activity.account.getCommonName();
        Intent i = new Intent(activity, RemoteFolderChooser.class);
        i.putExtra("currentFolderName", rootName);
        i.putExtra("rootURI", activity.sync.getRemoteUrl());
        i.putExtra("rootFolderName", rootName);
        i.putExtra("tag", 1);
        activity.startActivityForResult(i, 2);
        // False reports the click as unhandled, so the preference's default handling also runs.
        return false;
    }
}
