/*
 * Dialog button handler that removes one item from the RemoteBrowser selection and then sends a
 * delete request through the browser's davClient. The request path is the browser's root URI and
 * the owner field is the item name.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;
    final FSItem item;

    DeleteClickListener(RemoteBrowser view, FSItem fitem) {
        super();
        browser = view;
        item = fitem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.removeSelection(item.getDavUri());
        DavResult request = new DavResult();
        request.setPath(browser.rootUri);
        if(item.isDirectory()) {
            // Directory names get a trailing slash, so a folder named "photos" is sent as
            // "photos/". Files are sent under their bare name.
            request.setOwner(item.getName() + "/");
        } else {
            request.setOwner(item.getName());
        }
        browser.davClient.execute("kDAVDeleteResourceCommand", request,
                browser, browser);
    }
}
