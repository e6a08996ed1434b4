/*
 * Asks the browser's file client to run the delete command for one item. The item's local path
 * travels in the FileResult message field, and the outcome is reported back to the browser, passed
 * as both callback targets.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.models.FSItem;

class LocalBrowserDeleteListener implements DialogInterface.OnClickListener {
    final FSItem item;
    final LocalBrowser browser;
    
    LocalBrowserDeleteListener(LocalBrowser browser, FSItem item) {
        this.browser = browser;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileResult result = new FileResult();
        result.setMessage(item.getLocalPath());
        browser.fileClient.executeCommand("kFILEDeleteCommand", (Object) result, browser, browser);
    }
}
