/*
 * Dialog button handler that empties the RemoteBrowser's selectedItems map, whichever button index
 * arrives in which.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class ClearSelectionClickListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;

    ClearSelectionClickListener(RemoteBrowser view) {
        super();
        browser = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.selectedItems.clear();
    }
}
