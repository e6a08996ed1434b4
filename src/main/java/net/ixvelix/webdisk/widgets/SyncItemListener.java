/*
 * Receives the Sync whose row button was tapped in SyncListAdapter.
 */
package net.ixvelix.webdisk.widgets;

import net.ixvelix.webdisk.models.Sync;

/**
 * Sync item listener.
 */
public interface SyncItemListener {
    public void onSyncClick(Sync item);
}
