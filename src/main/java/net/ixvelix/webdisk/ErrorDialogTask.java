/*
 * Shows a modal error alert for a WebDAVNav activity after clearing its busy indicators: the
 * title-bar spinner is hidden and any open progress dialog is dismissed first. The alert's only
 * button ends the activity through ErrorDialogOkListener, so this is a terminal error path.
 */
package net.ixvelix.webdisk;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ErrorDialogTask implements Runnable {
  final WebDAVNav nav;
  final String msg;
  ErrorDialogTask(WebDAVNav nav, String msg) {
    this.nav = nav;
    this.msg = msg;
  }
  @Override
  public void run() {
    nav.setProgressBarIndeterminateVisibility(false);
    if (nav.progressDialog != null) {
      nav.progressDialog.dismiss();
    }
    AlertDialog alertDialog = new AlertDialog.Builder(nav).create();
    alertDialog.setTitle(nav.getString(R.string.title_error));
    // A null or empty message falls back to a generic string resource, so the dialog never shows
    // blank text.
    if ((msg != null) && (msg.length() > 0)) {
      alertDialog.setMessage(msg);
    } else {
      alertDialog.setMessage(nav.getString(R.string.msg_401_app_error));
    }
    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    alertDialog.setButton(
      DialogInterface.BUTTON_POSITIVE,
      nav.getString(R.string.button_ok),
      new ErrorDialogOkListener(this)
    );
    // Building and showing a dialog touches views, so run has to execute on the activity's UI
    // thread.
    alertDialog.show();
  }
}
