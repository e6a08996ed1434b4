/*
 * Handles a sync request for one site: it makes the site current, clears the stored auth scheme,
 * and replaces the shared WebDavClient with a new instance. It then sets that instance's user
 * agent, client tag, credentials and recursion mode from the site and opens SyncViewActivity.
 */
package net.ixvelix.webdisk;

import android.content.Intent;
import android.os.Build;

import net.ixvelix.webdisk.Activities.SyncViewActivity;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.widgets.ServerSyncListener;

class ServerSelectionListener implements ServerSyncListener {
	final DownloadController parent;
	ServerSelectionListener(DownloadController parent) {
		this.parent = parent;
	}

	@Override
	public void onSyncRequested(Site server)
			 {
		parent.loader.nav.serverManager.setCurrentServer(server);
		AppSettings.getInstance().setAuthScheme(null);
		Intent mnuItem = new Intent(parent.loader.nav, SyncViewActivity.class);
		// The settings below go to the new instance returned by recreate and stored in
		// nav.tracker, all of them before startActivity runs.
		parent.loader.nav.tracker = WebDavClient.recreate();
		parent.loader.nav.tracker.setUserAgent(parent.loader.nav
				.getString(R.string.version), Build.MODEL);
		parent.loader.nav.tracker.setClientTag(server.getDisplayName());
		parent.loader.nav.tracker.setCredentials2(server
				.getUsername(), server.getPassword());
		// Recursive directory-tree listing is turned on only when the site reports support for it.
		if (server.isDirTreeSupported())
			parent.loader.nav.tracker.setDirectoryTreeRecursive(true);
		else
			parent.loader.nav.tracker.setDirectoryTreeRecursive(false);	
		parent.loader.nav.startActivity(mnuItem);
	}
}
