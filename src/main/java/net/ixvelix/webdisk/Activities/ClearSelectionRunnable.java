/*
 * Clears the file list's highlight and selected row; ListTouchListener posts it to the list view,
 * so it runs after the touch is handled.
 */
package net.ixvelix.webdisk.Activities;

import android.widget.HeaderViewListAdapter;

import net.ixvelix.webdisk.widgets.FileAdapter;

class ClearSelectionRunnable implements Runnable {
    final ListTouchListener touchListener;

    ClearSelectionRunnable(ListTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void run() {
        // -1 means no row is highlighted, so SelectNextRunnable then moves the selection to row 0.
        touchListener.browser.highlightPosition = -1;
        // The cast assumes the list view wraps its FileAdapter in a HeaderViewListAdapter; any
        // other adapter type throws here.
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) touchListener.browser
                .getListView().getAdapter();
        if (headerAdapter != null) {
            FileAdapter adapter = (FileAdapter) headerAdapter.getWrappedAdapter();
            // Only notifies when a row was actually selected, so touches on an unselected list
            // cause no redraw.
            if (adapter != null && adapter.getSelectedPosition() > -1) {
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        }

    }
}
