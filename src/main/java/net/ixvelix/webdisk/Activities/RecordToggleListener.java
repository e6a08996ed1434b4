/*
 * Button handler that toggles recording, calling startRecording when the activity's recording flag
 * is false and stopRecording when it is true.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class RecordToggleListener implements View.OnClickListener {

    final RecordAudioActivity activity;

    RecordToggleListener(RecordAudioActivity record) {
        super();
        activity = record;
    }

    @Override
    public void onClick(View view) {
        if(!activity.recording) {
            activity.startRecording();
        } else {
            activity.stopRecording();
        }
    }
}
