/*
 * Dismiss button handler for a SlideShowActivity dialog with an empty body; a tap only triggers
 * default dialog handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class SlideShowDismissListener implements DialogInterface.OnClickListener {
    final SlideShowActivity activity;

    SlideShowDismissListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // NOOP
    }
}
