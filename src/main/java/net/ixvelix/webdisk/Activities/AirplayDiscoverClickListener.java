/*
 * Starts ServerDiscover to look for AirPlay services instead of WebDAV when the preference is
 * tapped, and expects the pick back under request code 2.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Intent;
import android.preference.Preference;

class AirplayDiscoverClickListener implements Preference.OnPreferenceClickListener {
    final SettingsEdit settings;

    AirplayDiscoverClickListener(SettingsEdit settings) {
        this.settings = settings;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settings, ServerDiscover.class);
        i.putExtra("service", "_airplay._tcp.local.");
        settings.startActivityForResult(i, 2);
        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        return false;
    }
}
