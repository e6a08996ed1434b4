/*
 * Add button handler for BookmarkDialog: stores the dialog's url as a new ServerInfo bookmark when
 * a listener is set and the url is non-empty, notifies the listener only if addBookmark did not
 * return -1, and closes the dialog either way.
 */
package net.ixvelix.webdisk.dialogs;

import android.view.View;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.ServerInfo;

class AddBookmarkClickListener implements View.OnClickListener {
    final BookmarkDialog dialog;

    AddBookmarkClickListener(BookmarkDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View view) {
        if (dialog.listener != null && dialog.url != null && dialog.url.length() > 0) {
            AppSettings settings = AppSettings.getInstance();
            ServerInfo si = new ServerInfo(dialog.url);
            long bm_id = settings.addBookmark(si);
            if (bm_id != -1)
                dialog.listener.onBookmarkAdded();
        }
        dialog.dismiss();
    }
}
