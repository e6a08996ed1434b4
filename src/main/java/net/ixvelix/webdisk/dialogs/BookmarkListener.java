/*
 * Callbacks BookmarkDialog and its button handlers use to report a selection, a cancel and a
 * stored bookmark.
 */
package net.ixvelix.webdisk.dialogs;

import net.ixvelix.webdisk.models.ServerInfo;

public interface BookmarkListener {

    public void onBookmarkSelected(ServerInfo bookmark);

    public void onCancelled();

    public void onBookmarkAdded();
}
