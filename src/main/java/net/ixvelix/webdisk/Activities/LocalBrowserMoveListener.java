/*
 * Asks the browser's file client to run the move command for one item. The FileResult carries the
 * item's local path in its message field and the target in its path field, and the browser
 * receives the outcome as both callback targets.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.models.FSItem;

class LocalBrowserMoveListener implements DialogInterface.OnClickListener {
    final FSItem item;
    final String destination;
    final LocalBrowser browser;
    
    LocalBrowserMoveListener(LocalBrowser browser, FSItem item, String destination) {
        this.browser = browser;
        this.item = item;
        this.destination = destination;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileResult result = new FileResult();
        result.setMessage(item.getLocalPath());
        result.setPath(destination);
        browser.fileClient.executeCommand("kFILEMoveCommand", (Object) result, browser, browser);
    }
}
