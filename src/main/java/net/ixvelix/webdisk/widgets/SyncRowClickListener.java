/*
 * Turns a sync row button tap into onSyncClick on the adapter's syncClickListener, finding the
 * Sync by the position stored in the button's tag; nothing happens when no listener is set.
 */
package net.ixvelix.webdisk.widgets;

import android.view.View;

import net.ixvelix.webdisk.models.Sync;

/**
 * Sync row click listener
 */
class SyncRowClickListener implements View.OnClickListener {
    final SyncListAdapter adapter;

    SyncRowClickListener(SyncListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int pos = (Integer) v.getTag();
        Sync sync = (Sync) adapter.getItem(pos);
        if (adapter.syncClickListener != null)
            adapter.syncClickListener.onSyncClick(sync);
    }

}
