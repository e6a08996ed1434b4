/*
 * Dialog button handler that keeps a RemoteBrowser reference, but its click runs no code and
 * leaves the browser unchanged.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class RemoteCancelListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;

    RemoteCancelListener(RemoteBrowser view) {
        super();
        browser = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
