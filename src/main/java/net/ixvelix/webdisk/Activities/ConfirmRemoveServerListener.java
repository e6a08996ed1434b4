package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class ConfirmRemoveServerListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final String serverName;

    ConfirmRemoveServerListener(RemoteBrowser browser, String serverName) {
        this.browser = browser;
        this.serverName = serverName;
    }

    /**
     * On confirm, passes serverName to the session, then refreshes the list to show the change.
     */
    public void onClick(DialogInterface dialog, int which) {
        browser.session.setSslThumbprint(serverName);
        browser.refreshList();
    }
}
