/*
 * Cancel button handler for a SlideShowActivity dialog that does nothing, leaving only the
 * dialog's default handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class SlideShowCancelListener implements DialogInterface.OnClickListener {
    final SlideShowActivity activity;

    SlideShowCancelListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // NOOP
    }
}
