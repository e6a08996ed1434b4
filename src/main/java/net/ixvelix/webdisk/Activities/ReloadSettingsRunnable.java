/*
 * Refreshes the settings screen after a server change by notifying SettingsEdit first and then
 * updating the preference summaries.
 */
package net.ixvelix.webdisk.Activities;

class ReloadSettingsRunnable implements Runnable {
    final SettingsEdit settings;

    ReloadSettingsRunnable(SettingsEdit settings) {
        this.settings = settings;
    }

    public void run() {
        settings.notifyServerChanged();
        settings.updateSummaries();
    }
}
