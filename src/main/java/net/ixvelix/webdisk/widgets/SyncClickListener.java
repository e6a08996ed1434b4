/*
 * Handles a sync button tap by reading the row position from the button's tag, fetching that Site
 * from the adapter and passing it to syncListener; without a listener the tap does nothing.
 */
package net.ixvelix.webdisk.widgets;

import android.view.View;

import net.ixvelix.webdisk.models.Site;

/**
 * Sync click listener
 */
class SyncClickListener implements View.OnClickListener {

    final ServerListAdapter adapter;

    SyncClickListener(ServerListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int pos = (Integer) view.getTag();
        Site action = (Site) adapter.getItem(pos);

        if (adapter.syncListener != null)
            adapter.syncListener.onSyncRequested(action);
    }
}
