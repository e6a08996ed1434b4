package net.ixvelix.webdisk.utils.contextmenu;

import android.view.MenuItem;

/**
 * Told which item of a ContextMenu2 was picked, with the tag the menu carries.
 */
public interface ContextMenuCallback {
    void onMenuItemSelected(MenuItem item, Object tag);
}
