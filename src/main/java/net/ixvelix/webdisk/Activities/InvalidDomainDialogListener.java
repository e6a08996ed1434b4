/*
 * OK button handler for the invalid-domain alert built by InvalidDomainDialogRunnable; it does
 * nothing, so OK just closes the alert.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class InvalidDomainDialogListener implements android.content.DialogInterface.OnClickListener {

    final InvalidDomainDialogRunnable parent;

    InvalidDomainDialogListener(InvalidDomainDialogRunnable parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // NOP
    }

}
