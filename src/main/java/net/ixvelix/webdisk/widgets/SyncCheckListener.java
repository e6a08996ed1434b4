/*
 * Told of an item's new dirty flag after its row checkbox is clicked.
 */
package net.ixvelix.webdisk.widgets;

import net.ixvelix.webdisk.models.FSSyncItem;

/**
 * Sync check listener.
 */
public interface SyncCheckListener {
    public void onSelectionChanged(FSSyncItem item, boolean isChecked);
}
