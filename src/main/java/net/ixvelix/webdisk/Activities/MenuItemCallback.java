/*
 * Sends the chosen context-menu item to RemoteBrowser.onItemAction along with the list position,
 * which ItemLongClickListener stored as the menu's Long data.
 */
package net.ixvelix.webdisk.Activities;

import android.view.MenuItem;

import net.ixvelix.webdisk.utils.contextmenu.ContextMenuCallback;

class MenuItemCallback implements ContextMenuCallback {
    final ItemLongClickListener owner;

    MenuItemCallback(ItemLongClickListener owner) {
        this.owner = owner;
    }

    public void onMenuItemSelected(MenuItem item, Object data) {
        // The data must be the Long set as the menu tag, or this cast throws.
        Long lpos = (Long) data;
        owner.browser.onItemAction(item, (int) lpos.longValue());
    }
}
