/*
 * Dialog button listener holding a MapViewActivity; its empty click handler does nothing.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class MapViewDismissListener implements DialogInterface.OnClickListener {
	final MapViewActivity activity;
	
	MapViewDismissListener(MapViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
