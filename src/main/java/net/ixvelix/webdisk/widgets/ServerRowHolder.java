/*
 * Caches one server row's views so ServerListAdapter can rebind recycled rows without new lookups.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder
 */
class ServerRowHolder {
    TextView topText;
    TextView bottomText;
    ImageButton syncButton;
    ImageButton wolButton;
    ImageView dragHandle;
}
