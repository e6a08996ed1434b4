/*
 * Sends every selected item to the WebDAV client in one multi-upload command. It gathers the local
 * paths of all selected items into a list, stores that list as the DavResult payload, and puts
 * browser.rootUri in the result's content-type field. The browser receives the outcome as both
 * callback targets.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Set;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;

class LocalBrowserUploadListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserUploadListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selection is only read here and not cleared; an empty selection still sends an empty
        // list.
        final ArrayList<String> entries = new ArrayList<String>();
        Set<String> keys = browser.selectedItems.keySet();
        FSItem selectedItem;
        
        for (String key : keys) {
            selectedItem = (FSItem) browser.selectedItems.get(key);
            entries.add(selectedItem.getLocalPath());
        }
        
        DavResult result = new DavResult();
        result.setPayload(entries);
        result.setContentType(browser.rootUri);
        browser.webDavClient.executeCommand("kDAVMultiUploadResourceCommand", (Object) result, browser, browser);
    }
}
