/*
 * When the PIN field gains focus, sets the dialog window's soft-input mode to always visible so
 * the keyboard shows; losing focus changes nothing.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;
import android.view.WindowManager;

class PinFocusChangeListener implements View.OnFocusChangeListener {
    final PinDialog dialog;

    PinFocusChangeListener(PinDialog aDialog) {
        dialog = aDialog;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
