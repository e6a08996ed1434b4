/*
 * Opens a name-entry PasswordDialog tagged with the create-file command string, with LocalBrowser
 * as context and listener. The texts, hint and button label are all taken from the browser's
 * string resources.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.views.PasswordDialog;

class LocalBrowserCreateFileListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserCreateFileListener(LocalBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PasswordDialog fileDialog = new PasswordDialog(browser, browser, "kFILECreateFileCommand", browser.getString(R.string.title_new_file), browser.getString(R.string.msg_new_file));
        fileDialog.setHint(browser.getString(R.string.title_new_file));
        // The field starts blank on each click.
        fileDialog.setText("");
        fileDialog.setPositiveLabel(browser.getString(R.string.button_create));
        fileDialog.show();
    }
}
