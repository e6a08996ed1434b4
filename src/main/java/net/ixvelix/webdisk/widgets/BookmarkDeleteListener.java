/*
 * Handles bookmark delete clicks by reading the position tag that BookmarkAdapter set on the icon.
 * It fetches the ServerInfo at that position and forwards it to the adapter's listener when one is
 * set.
 */
package net.ixvelix.webdisk.widgets;

import android.view.View;

import net.ixvelix.webdisk.models.ServerInfo;

class BookmarkDeleteListener implements View.OnClickListener {
	final BookmarkAdapter adapter;
	BookmarkDeleteListener (final BookmarkAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		final int position = ((Integer) v.getTag()).intValue();
		ServerInfo serverInfo = (ServerInfo) adapter.getItem(position);
		if (this.adapter.listener != null) {
			this.adapter.listener.deliver(serverInfo);
		}
	}
}
