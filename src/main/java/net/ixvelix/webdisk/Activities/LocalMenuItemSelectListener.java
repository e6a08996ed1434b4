/*
 * Context-menu callback that turns the Long tag set at long press back into a list position and
 * passes it, with the chosen item, to the local browser.
 */
package net.ixvelix.webdisk.Activities;

import android.view.MenuItem;

import net.ixvelix.webdisk.utils.contextmenu.ContextMenuCallback;

class LocalMenuItemSelectListener implements ContextMenuCallback {

	final LocalItemLongClickListener listener;
	
	LocalMenuItemSelectListener(LocalItemLongClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onMenuItemSelected (final MenuItem item,Object tag) {		
		// The tag must be a Long; any other type throws ClassCastException here.
		Long selectedPosition = (Long)tag;
		listener.browser.handleContextItem(item,(int)selectedPosition.longValue());
	}

}
