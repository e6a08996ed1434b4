/*
 * Opens a name-entry PasswordDialog tagged with the create-folder command string, using
 * LocalBrowser as both context and listener, with folder title, message, hint and create label.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.views.PasswordDialog;

class LocalBrowserCreateFolderListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserCreateFolderListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialog fileDialog = new PasswordDialog(browser, browser, "kFILECreateFolderCommand", browser.getString(R.string.title_new_folder),
                browser.getString(R.string.msg_new_folder));
        fileDialog.setHint(browser.getString(R.string.title_new_folder));
        // Each new dialog starts with an empty name.
        fileDialog.setText("");
        fileDialog.setPositiveLabel(browser.getString(R.string.button_create));
        fileDialog.show();
    }
}
