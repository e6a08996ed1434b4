/*
 * Dialog button handler that downloads one remote item. The request path is the item's DAV URI,
 * and the owner field is the local destination: the current server's local folder joined with the
 * item name.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

class DownloadClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;
    final FSItem item;

    DownloadClickListener(RemoteBrowser view, FSItem fitem) {
        super();
        browser = view;
        item = fitem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getLocalPath(true) supplies the current server's base local folder, and
        // StringUtil.joinPath then appends the item name to it.
        String folder = browser.session.getCurrentServer().getLocalPath(true);
        folder = StringUtil.joinPath(folder, item.getName());
        DavResult request = new DavResult();
        request.setPath(item.getDavUri());
        request.setOwner(folder);
        browser.davClient.execute("kDAVDownloadResourceCommand", request,
                browser, browser);
    }
}
