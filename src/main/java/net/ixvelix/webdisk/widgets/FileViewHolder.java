/*
 * Caches a file row's views; checkBox stays null unless the row uses the selectable layout.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.CheckBox;
import android.widget.TextView;

import net.ixvelix.webdisk.views.ThumbnailImageView;

class FileViewHolder {
	CheckBox checkBox;
	TextView nameView;
	TextView sizeView;
	ThumbnailImageView iconView;
	TextView dateView;
}
