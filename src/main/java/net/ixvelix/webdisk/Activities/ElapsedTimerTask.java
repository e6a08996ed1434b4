/*
 * Timer task that posts an ElapsedTimeUpdater to the activity's handler on each tick, so the text
 * view changes on the handler's thread and not on the Timer's own thread.
 */
package net.ixvelix.webdisk.Activities;

import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask {

    final RecordAudioActivity activity;

    ElapsedTimerTask(RecordAudioActivity act) {
        super();
        activity = act;
    }

    @Override
    public void run(){
        activity.handler.post(new ElapsedTimeUpdater(this));
    }
}
