/*
 * Button handler for a DOCViewActivity dialog whose click does nothing, so only the dialog's
 * default handling happens.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class DocViewNoOpListener implements DialogInterface.OnClickListener {
    final DOCViewActivity activity;

    DocViewNoOpListener(DOCViewActivity activity) {
        this.activity = activity;
    }

    /// user taps the button
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
