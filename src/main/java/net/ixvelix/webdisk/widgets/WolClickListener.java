/*
 * Handles a wake-on-LAN button tap by reading the row position from the button's tag, fetching
 * that Site from the adapter and passing it to wolListener; without a listener nothing happens.
 */
package net.ixvelix.webdisk.widgets;

import android.view.View;

import net.ixvelix.webdisk.models.Site;

/**
 * Wol click listener
 */
class WolClickListener implements View.OnClickListener {

    final ServerListAdapter adapter;

    WolClickListener(ServerListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        final int pos = (Integer) view.getTag();
        Site action = (Site) adapter.getItem(pos);

        if (adapter.wolListener != null)
            adapter.wolListener.onWolRequested(action);
    }
}
