/*
 * Accept button handler for ManualServerDialog: marks it accepted and dismisses it, leaving the
 * host and port fields for the caller to read.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

class ManualAcceptClickListener implements View.OnClickListener {
    final ManualServerDialog dialog;

    ManualAcceptClickListener(ManualServerDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        String str = dialog.hostInput.getText().toString();
        dialog.accepted = true;
        dialog.dismiss();
    }
}
