/*
 * Builds and shows an error alert, using the ServerEdit screen as its context, saying the entered
 * domain is invalid. Its single OK button does nothing beyond closing the alert. Being a Runnable,
 * it can be posted to the UI thread, where dialogs must be shown.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.ixvelix.webdisk.R;

class InvalidDomainDialogRunnable implements Runnable {
    final ServerEdit edit;

    InvalidDomainDialogRunnable(ServerEdit edit) {
        this.edit = edit;
    }

    public void run() {
        AlertDialog dialogBox = new AlertDialog.Builder(edit).create();
        dialogBox.setTitle(edit.getString(R.string.title_error));
        dialogBox.setMessage(edit.getString(R.string.msg_error_invalid_domain));
        dialogBox.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBox.setButton(DialogInterface.BUTTON_POSITIVE, edit.getString(R.string.button_ok),
                new InvalidDomainDialogListener(this));
        dialogBox.show();
    }

}
