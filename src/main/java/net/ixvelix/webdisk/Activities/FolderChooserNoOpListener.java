/*
 * Dialog button handler for RemoteFolderChooser that does nothing, so a tap leaves only the
 * dialog's default handling.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class FolderChooserNoOpListener implements DialogInterface.OnClickListener {
    final RemoteFolderChooser chooser;

    FolderChooserNoOpListener(RemoteFolderChooser chooser) {
        this.chooser = chooser;
    }

    public void onClick(DialogInterface dialog, int which) {
        // nop
    }
}
