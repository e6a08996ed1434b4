/*
 * Runnable posted by ElapsedTimerTask that writes the time since recordStartTime into the
 * activity's elapsed time view as mm:ss.
 */
package net.ixvelix.webdisk.Activities;

class ElapsedTimeUpdater implements Runnable {

    final ElapsedTimerTask task;

    ElapsedTimeUpdater(ElapsedTimerTask tt) {
        super();
        task = tt;
    }

    @Override
    public void run() {
        // Example: 125,400 ms elapsed gives 125 s, then 2 min and 5 s, shown as "02:05". Minutes
        // past 99 make the field wider.
        int seconds = (int)((System.currentTimeMillis() - task.activity.recordStartTime) / 1000L);
        int minutes = seconds / 60;
        seconds %= 60;
        String time = String.format("%02d:%02d", minutes, seconds);
        task.activity.elapsedTimeView.setText(time);
    }

}
