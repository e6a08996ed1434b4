package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;

/**
 * Sends every selected item's DAV URI in one stack delete command.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    DeleteConfirmListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> items = new ArrayList<String>();

        // Only the selection values are used; each must be an FSItem.
        for (String path : browser.selectedItems.keySet()) {
            FSItem item = browser.selectedItems.get(path);
            items.add(item.getDavUri());
        }

        // An empty selection sends nothing.
        if (items.size() > 0) {
            // Sort the list so that the deepest paths are at the front
            // This makes sure that children get deleted before their parents
            Collections.sort(items, new LengthComparator(this));
            DavResult result = new DavResult();
            result.setPayload(items);
            browser.davClient.executeCommand("kDAVStackDeleteCommand", result, browser, browser);
        }
    }
}
