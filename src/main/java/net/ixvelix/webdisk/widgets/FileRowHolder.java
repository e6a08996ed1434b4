/*
 * Caches one file row's views so FileListAdapter can rebind a recycled row; selectBox is looked up
 * only for the selectable layout.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixvelix.webdisk.views.ThumbnailImageView;

/**
 * Row view holder
 */
class FileRowHolder {
    ThumbnailImageView icon;
    TextView fileName;
    CheckBox selectBox;
    TextView dateText;
    TextView sizeText;
    TextView altDateText;
    TextView altSizeText;
    ImageView syncImage;
}
