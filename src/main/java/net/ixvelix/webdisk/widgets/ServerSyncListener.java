/*
 * Receives the Site whose sync button was tapped in ServerListAdapter.
 */
package net.ixvelix.webdisk.widgets;

import net.ixvelix.webdisk.models.Site;

/**
 * Server sync listener
 */
public interface ServerSyncListener {
    public void onSyncRequested(Site server);
}
