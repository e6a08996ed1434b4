/*
 * Caches one sync row's views so SyncListAdapter can rebind recycled rows without new lookups.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Row view holder
 */
class SyncRowHolder {
    TextView syncName;
    TextView remoteFolder;
    TextView localFolder;
    TextView syncType;
    ImageButton syncButton;
    TextView lastSync;
}
