/*
 * Opens FileChooser in folder-picking mode, starting at the current download folder, when the
 * preference is tapped. SettingsEdit gets the chosen folder back under request code 1.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Intent;
import android.preference.Preference;

class FolderPickerClickListener implements Preference.OnPreferenceClickListener {
    final SettingsEdit settings;

    FolderPickerClickListener(SettingsEdit settings) {
        this.settings = settings;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settings, FileChooser.class);
        i.putExtra("currentDir", settings.settings.getDownloadFolder(false));
        i.putExtra("tag", 0);
        i.putExtra("folderChooser", true);
        settings.startActivityForResult(i, 1);

        // False reports the click as unhandled, so the preference's default handling also runs.
        return false;
    }
}
