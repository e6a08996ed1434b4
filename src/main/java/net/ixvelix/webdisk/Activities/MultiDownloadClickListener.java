/*
 * Dialog button handler that downloads all selected items in a single request. The payload is the
 * items' DAV URIs, the content type is the clicked item's parent path, and the owner is the
 * current server's local folder.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Set;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

class MultiDownloadClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;
    final FSItem item;

    MultiDownloadClickListener(RemoteBrowser view, FSItem fitem) {
        super();
        browser = view;
        item = fitem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList files = new ArrayList();
        // The list comes from selectedItems, and the clicked item supplies only the parent path,
        // so an empty selection sends an empty list.
        Set set = browser.selectedItems.keySet();
        for(String key : (Set<String>)set) {
            FSItem newObj = browser.selectedItems.get(key);
            files.add(newObj.getDavUri());
        }
        DavResult request = new DavResult();
        request.setPayload(files);
        request.setContentType(StringUtil.getParentPath(item.getDavUri()));
        request.setOwner(browser.session.getCurrentServer().getLocalPath(true));
        browser.davClient.execute("kDAVMultiDownloadResourceCommand", request,
                browser, browser);
    }
}
