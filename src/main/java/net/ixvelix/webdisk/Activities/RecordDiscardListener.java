/*
 * Dialog button handler for the recording activity whose onClick body is empty, so a click changes
 * no activity state.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class RecordDiscardListener implements DialogInterface.OnClickListener {

    final RecordAudioActivity activity;

    RecordDiscardListener(RecordAudioActivity record) {
        super();
        activity = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
