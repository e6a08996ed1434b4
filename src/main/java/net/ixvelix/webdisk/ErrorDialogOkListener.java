/*
 * Closes the owning WebDAVNav activity when the error dialog's button is clicked, reaching the
 * activity through the ErrorDialogTask that created this listener.
 */
package net.ixvelix.webdisk;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
  final ErrorDialogTask task;
  ErrorDialogOkListener(ErrorDialogTask task) {
    this.task = task;
  }
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Which button or index was pressed is ignored; any click finishes the activity.
    task.nav.finish();
  }
}
