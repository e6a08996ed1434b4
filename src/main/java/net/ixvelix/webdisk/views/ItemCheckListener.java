package net.ixvelix.webdisk.views;

import net.ixvelix.webdisk.models.FSItem;

/**
 * Item check listener interface
 */
public interface ItemCheckListener {
    /**
     * Called when an item is checked or unchecked
     *
     * @param item
     *            the item that was selected
     * @param checked
     *            new state for the item
     */
    void onItemChecked(FSItem item, boolean checked);
}
