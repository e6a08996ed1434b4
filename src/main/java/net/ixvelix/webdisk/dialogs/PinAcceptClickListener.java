/*
 * PIN accept handler: on an exact text match it unlocks, shows the activity's root layout again
 * and dismisses; any other entry counts as a failed attempt in onWrongPin.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

class PinAcceptClickListener implements View.OnClickListener {
    final PinDialog dialog;

    PinAcceptClickListener(PinDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        String str = dialog.pinInput.getText().toString();
        if (str.compareTo(dialog.pin) == 0) {
            dialog.unlocked = true;
            if (dialog.rootLayout != null) dialog.rootLayout.setVisibility(View.VISIBLE);
            dialog.dismiss();
        } else {
            dialog.onWrongPin();
        }
    }
}
