/*
 * Confirmation button handler that sends one multi-upload request through the browser's davClient.
 * The stored list of full local paths is the payload and the browser's root URI is the content
 * type, both passed unchanged.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.ixvelix.webdisk.client.DavResult;

class MultiUploadConfirmListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;
    final ArrayList files;

    MultiUploadConfirmListener(RemoteBrowser view, ArrayList fullPaths) {
        super();
        browser = view;
        files = fullPaths;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DavResult request = new DavResult();
        request.setPayload(files);
        request.setContentType(browser.rootUri);
        browser.davClient.execute("kDAVMultiUploadResourceCommand", request,
                browser, browser);
    }
}
