/*
 * Cancel button handler for ManualServerDialog: clears accepted and dismisses, so isAccepted
 * reports false afterwards.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

class ManualCancelClickListener implements View.OnClickListener {
    final ManualServerDialog dialog;

    ManualCancelClickListener(ManualServerDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        dialog.accepted = false;
        dialog.dismiss();
    }
}
