/*
 * When the manual server dialog closes, this returns its host and URL as the discovery screen's
 * result and finishes that screen, but only if the user accepted. Otherwise the discovery screen
 * stays open.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import net.ixvelix.webdisk.dialogs.ManualServerDialog;

class ServerDialogDismissListener implements DialogInterface.OnDismissListener {
    final ServerDiscover discover;

    ServerDialogDismissListener(ServerDiscover discover) {
        this.discover = discover;
    }

    public void onDismiss(DialogInterface dialog) {
        // This listener must be attached to a ManualServerDialog, or the cast throws.
        ManualServerDialog dlg = (ManualServerDialog) dialog;
        if (dlg.isAccepted()) {
            Intent result = new Intent();
            result.putExtra("name", dlg.getHost());
            result.putExtra("url", dlg.getUrl());
            // The result is set before finish() so the calling activity receives it.
            discover.setResult(Activity.RESULT_OK, result);
            discover.finish();
        }
    }
}
