/*
 * Cancel button handler for BookmarkDialog: calls onCancelled when a listener is set and closes
 * the dialog either way.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final BookmarkDialog dialog;

    CancelClickListener(BookmarkDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancelled();
        }
        dialog.dismiss();
    }
}
