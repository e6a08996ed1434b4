/*
 * Turns the result of the PIN prompt into app-wide state when the dialog closes:
 * WebDAVNavApp.licenseValid is set from whether the PinDialog was unlocked, and the app's
 * promptDialog reference is cleared. A failed unlock ends the whole process. A successful one
 * broadcasts PIN_SUCCEED_ACTION, which NotifyReceiver uses to resume a pending server connection.
 * PinTimeoutTask sets the same flag back to false.
 */
package net.ixvelix.webdisk;

import android.content.DialogInterface;
import android.content.Intent;

import net.ixvelix.webdisk.dialogs.PinDialog;

class PinDialogDismissListener implements DialogInterface.OnDismissListener {
  final WebDAVNavApp app;
  PinDialogDismissListener(WebDAVNavApp app) {
    this.app = app;
  }
  @Override
  public void onDismiss(DialogInterface dialog) {
    // The cast assumes this listener is attached only to a PinDialog; any other dialog throws
    // ClassCastException.
    PinDialog pd = (PinDialog) dialog;
    if (pd.isUnlocked()) {
      WebDAVNavApp.licenseValid = true;
    } else {
      WebDAVNavApp.licenseValid = false;
    }
    // Cleared before the branch, so the app drops its reference to the dismissed dialog on both
    // paths.
    app.promptDialog = null;
    if (WebDAVNavApp.licenseValid == false) {
      // System.exit stops the process, so nothing after this runs when the PIN was not accepted.
      System.exit(0);
    } else {
      Intent intentPinSucceed = new Intent();
      intentPinSucceed.setAction(WebDavConstants.PIN_SUCCEED_ACTION);
      // The broadcast goes through the context stored in WebDAVNavApp.activeContext, so that field
      // must be set before a successful dismissal.
      WebDAVNavApp.activeContext.sendBroadcast(intentPinSucceed);
    }
  }
}
