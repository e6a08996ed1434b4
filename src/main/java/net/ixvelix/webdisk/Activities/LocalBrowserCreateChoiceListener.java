/*
 * Handles the confirm button of a single-choice dialog. It reads which row is checked in the
 * stored AlertDialog and opens a name-entry PasswordDialog with LocalBrowser as both context and
 * listener. Row 0 sets up the dialog with the create-folder command string and folder texts, and
 * row 1 with the create-file command string and file texts. Any other row opens nothing.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.views.PasswordDialog;

class LocalBrowserCreateChoiceListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final LocalBrowser browser;
    
    LocalBrowserCreateChoiceListener(LocalBrowser browser, AlertDialog dialog) {
        this.browser = browser;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(DialogInterface dlg, int btnWhich) {
        // The list is read from the stored dialog, not the clicked one. With no row checked,
        // getCheckedItemPosition returns ListView.INVALID_POSITION (-1), so neither branch runs
        // and no dialog opens.
        int which = dialog.getListView().getCheckedItemPosition();
        
        if (which == 0) {
            // it's a directory
            PasswordDialog fileDialog = new PasswordDialog(browser, browser, "kFILECreateFolderCommand",
                    browser.getString(R.string.title_new_folder), browser.getString(R.string.msg_new_folder));
            fileDialog.setHint(browser.getString(R.string.title_new_folder));
            // The name field always starts empty, whatever was typed last time.
            fileDialog.setText("");
            fileDialog.setPositiveLabel(browser.getString(R.string.button_create));
            fileDialog.show();
        } else if (which == 1) {
            // it's a file
            PasswordDialog fileDialog = new PasswordDialog(browser, browser, "kFILECreateFileCommand",
                    browser.getString(R.string.title_new_file), browser.getString(R.string.msg_new_file));
            fileDialog.setHint(browser.getString(R.string.title_new_file));
            fileDialog.setText("");
            fileDialog.setPositiveLabel(browser.getString(R.string.button_create));
            fileDialog.show();
        }
    }
}
