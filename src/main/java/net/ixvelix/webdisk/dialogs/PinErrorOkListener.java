/*
 * OK handler for the wrong-PIN alert; it does no work, so the PIN dialog stays open for another
 * entry.
 */
package net.ixvelix.webdisk.dialogs;

import android.content.DialogInterface;

class PinErrorOkListener implements DialogInterface.OnClickListener {
    final PinDialog dialog;

    PinErrorOkListener(PinDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
