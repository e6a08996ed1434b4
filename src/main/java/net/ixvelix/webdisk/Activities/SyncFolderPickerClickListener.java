/*
 * Opens FileChooser in folder-picking mode at the sync's local path when the preference is tapped.
 * SyncEditActivity gets the chosen folder under request code 1.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Intent;
import android.preference.Preference;

class SyncFolderPickerClickListener implements Preference.OnPreferenceClickListener {

    final SyncEditActivity activity;

    SyncFolderPickerClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(activity, FileChooser.class);
        i.putExtra("currentDir", activity.sync.getLocalPath());
        i.putExtra("tag", 0);
        i.putExtra("folderChooser", true);
        activity.startActivityForResult(i, 1);
        // False reports the click as unhandled, so the preference's default handling also runs.
        return false;
    }
}
