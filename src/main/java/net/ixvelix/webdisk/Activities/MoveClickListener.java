/*
 * Dialog button handler that moves one remote item into a chosen directory. It removes the item
 * from the selection first and puts the browser's root URI in the request's content type field.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;

class MoveClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;
    final FSItem item;
    final String directory;

    MoveClickListener(RemoteBrowser view, FSItem fitem, String dir) {
        super();
        browser = view;
        item = fitem;
        directory = dir;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.removeSelection(item.getDavUri());
        String path = directory;
        DavResult request = new DavResult();
        request.setPath(item.getDavUri());
        // The directory and item name are joined with a slash only when one is needed, so "/docs"
        // or "/docs/" with "a.txt" both give "/docs/a.txt".
        request.setOwner(path.endsWith("/") ? path + item.getName() : path + "/" + item.getName());
        request.setContentType(browser.rootUri);
        browser.davClient.execute("kDAVMoveResourceCommand", request, browser,
                browser);
    }
}
