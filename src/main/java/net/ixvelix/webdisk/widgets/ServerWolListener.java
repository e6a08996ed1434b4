/*
 * Receives the Site whose wake-on-LAN button was tapped in ServerListAdapter.
 */
package net.ixvelix.webdisk.widgets;

import net.ixvelix.webdisk.models.Site;

/**
 * Server wakeonlan listener
 */
public interface ServerWolListener {
    public void onWolRequested(Site server);
}
