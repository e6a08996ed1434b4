/*
 * Cancel handler for PinDialog: dismisses without unlocking, so the root layout stays hidden.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

class PinCancelClickListener implements View.OnClickListener {
    final PinDialog dialog;

    PinCancelClickListener(PinDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        dialog.unlocked = false;
        dialog.dismiss();
    }
}
