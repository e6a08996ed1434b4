/*
 * Callbacks for link URLs; UrlUpdateTask calls onLinkSelected once an href resolves.
 */
package net.ixvelix.webdisk.views;

import android.view.MenuItem;

/**
 * Link action listener
 */
public interface LinkActionListener {
    public void onLinkSelected(String link);

    public void onLinkMenuItemSelected(String link, MenuItem menuItem);
}
