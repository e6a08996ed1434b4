/*
 * Dialog button handler for SettingsEdit whose click does nothing, so only the dialog's default
 * handling happens.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class SettingsNoOpListener implements DialogInterface.OnClickListener {

    final SettingsEdit settings;

    SettingsNoOpListener(SettingsEdit settings) {
        this.settings = settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        // nothing
    }

}
