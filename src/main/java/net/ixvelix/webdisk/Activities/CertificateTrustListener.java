package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class CertificateTrustListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final String serverName;

    CertificateTrustListener(RemoteBrowser browser, String serverName) {
        this.browser = browser;
        this.serverName = serverName;
    }

    /**
     * On "trust", stores the new thumbprint (passed as serverName) for the server, then lists again.
     */
    public void onClick(DialogInterface dialog, int which) {
        browser.session.setSslThumbprint(serverName);
        browser.refreshList();
    }
}
