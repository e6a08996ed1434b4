/*
 * Stores the chosen AirPlay server in the app settings and shows the same text as the AirPlay
 * preference's summary, keeping the two in step.
 */
package net.ixvelix.webdisk.Activities;

class UpdateSummaryRunnable implements Runnable {
    final SettingsEdit settings;
    final String summary;

    UpdateSummaryRunnable(SettingsEdit settings, String summary) {
        this.settings = settings;
        this.summary = summary;
    }

    public void run() {
        settings.settings.setAirplayServer(summary);
        settings.airplayPref.setSummary(summary);
    }
}
