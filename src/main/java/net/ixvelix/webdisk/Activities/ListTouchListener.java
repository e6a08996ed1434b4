/*
 * On any touch of the file list, this posts a ClearSelectionRunnable. Returning false leaves the
 * touch for the list to handle as usual.
 */
package net.ixvelix.webdisk.Activities;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
    final RemoteBrowser browser;

    ListTouchListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    public boolean onTouch(View v, MotionEvent event) {
        browser.getListView().post(new ClearSelectionRunnable(this));
        return false;
    }
}
