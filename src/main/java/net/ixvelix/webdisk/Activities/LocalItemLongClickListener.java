/*
 * Long-press handler for the local file list that opens a context menu matched to the pressed
 * item. It picks a menu by item kind and removes the send-to-device entry when NFC can't be used.
 * The chosen entry goes back to LocalBrowser.handleContextItem through
 * LocalMenuItemSelectListener, with the row position as the tag.
 */
package net.ixvelix.webdisk.Activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.contextmenu.ContextMenu2;

class LocalItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final LocalBrowser browser;
	
	LocalItemLongClickListener (LocalBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ListAdapter adapter = browser.getListView().getAdapter();
		// Without an adapter there is no item to act on, so the press is not consumed.
		if (adapter == null) return false;
		FSItem selectedItem = (FSItem)adapter.getItem(position);
		 int menuRes = R.menu.local_file_options;			
		   // Order matters: an archive gets the zip menu even if it also counts as a directory or
		   // text. A file that matches none of the kinds gets the plain file menu.
		   if (selectedItem.isArchive())
				menuRes = R.menu.local_zipfile_options;
			else if (selectedItem.isDirectory())
			{
				menuRes = R.menu.local_folder_options;
			}
			else if (selectedItem.isText())
				menuRes = R.menu.local_textfile_options;	
			   
		   ContextMenu2 menu = new ContextMenu2(browser,menuRes);
		    
		   if (menu.getMenu().findItem(R.id.localSendToDevice) != null)
		   {
			   PackageManager pm= browser.getPackageManager();
			   // The entry is removed below API 16, and from 16 on only on devices without NFC.
			   if (Build.VERSION.SDK_INT < 16)
			   {
					menu.getMenu().removeItem(R.id.localSendToDevice);
			   }
			   else 
			   {
				   if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC))
					   menu.getMenu().removeItem(R.id.localSendToDevice);
			   }
		   }
		    
		   menu.setCallback(new LocalMenuItemSelectListener(this));
		   // The position travels as a boxed Long tag and is unboxed to int by
		   // LocalMenuItemSelectListener.
		   menu.setTag(new Long(position));
		   menu.show();
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}

}
