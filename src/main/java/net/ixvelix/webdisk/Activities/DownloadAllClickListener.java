/*
 * Downloads every selected remote item with a single multi-download command. It collects each
 * selected item's DAV URI as the payload and passes the current server's URL and local download
 * path in the DavResult.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;

class DownloadAllClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;

    DownloadAllClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> items = new ArrayList<String>();
        for (String path : browser.selectedItems.keySet()) {
            FSItem item = browser.selectedItems.get(path);
            items.add(item.getDavUri());
        }
        // There is no empty check, so with nothing selected the command still runs with an empty
        // payload.
        DavResult result = new DavResult();
        result.setPayload(items);
        // The server URL travels in the content type field and the local path in owner, so the
        // command has to read them from there.
        result.setContentType(browser.session.getCurrentServer().getUrl());
        result.setOwner(browser.session.getCurrentServer().getLocalPath(true));
        browser.davClient.executeCommand("kDAVMultiDownloadResourceCommand", result, browser,
                browser);
    }


}
