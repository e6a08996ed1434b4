/*
 * Caches a bookmark row's child views so rebinding skips view lookups.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.ImageView;
import android.widget.TextView;

class BookmarkViewHolder {
	TextView topText;
	TextView bottomText;
	ImageView deleteButton;
}
