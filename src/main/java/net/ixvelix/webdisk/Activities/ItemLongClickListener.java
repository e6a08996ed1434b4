package net.ixvelix.webdisk.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.contextmenu.ContextMenu2;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final RemoteBrowser browser;

    ItemLongClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Picks a menu by item kind: directory first, then audio (the kind its Play item handles, as in
     * onCreateContextMenu), else any file. The position goes in as menu data for MenuItemCallback.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = browser.getListView().getAdapter();
        if (adapter != null) {
            FSItem item = (FSItem) adapter.getItem(position);
            if (item != null) {
                int menuID = item.isDirectory() ? R.menu.remote_dir_options :
                        item.isAudio() ? R.menu.remote_media_file_options
                                : R.menu.remote_file_options;
                ContextMenu2 cm = new ContextMenu2(browser, menuID);
                if (cm != null) {
                    cm.setCallback(new MenuItemCallback(this));
                    cm.setTag(new Long(position));
                    cm.show();
                }
            }
        }
        // Counts as handled whenever an adapter exists, even if the item was null and no menu
        // showed.
        return adapter != null;
    }
}
