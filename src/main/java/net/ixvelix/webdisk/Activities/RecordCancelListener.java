/*
 * Dialog button handler for the recording activity whose click runs no code; it only holds the
 * activity it was built with.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class RecordCancelListener implements DialogInterface.OnClickListener {

    final RecordAudioActivity activity;

    RecordCancelListener(RecordAudioActivity record) {
        super();
        activity = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
