/*
 * Holds the name, checkbox, date, size and thumbnail views of one row for rebinding.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.CheckBox;
import android.widget.TextView;

import net.ixvelix.webdisk.views.ThumbnailImageView;

/**
 * Row view holder
 */
class ThumbnailRowHolder {
    TextView nameView;
    CheckBox selectBox;
    TextView dateText;
    TextView sizeText;
    ThumbnailImageView thumbnail;
}
