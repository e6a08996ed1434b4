/*
 * Button handler that toggles the recording activity's playback, calling startPlayback when the
 * playing flag is false and stopPlayback when it is true.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class PauseToggleListener implements View.OnClickListener {

    final RecordAudioActivity activity;

    PauseToggleListener(RecordAudioActivity record) {
        super();
        activity = record;
    }

    @Override
    public void onClick(View view) {
        if(!activity.playing) {
            activity.startPlayback();
        } else {
            activity.stopPlayback();
        }
    }
}
