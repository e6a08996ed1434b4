/*
 * Runs on a worker thread started by FileListAdapter.getView to find a picture for one file row.
 * It tries a thumbnail for local images, and otherwise the icon of an app that views the file's
 * type, scaled to the placeholder size. The result, possibly null, goes back through the adapter's
 * handler inside a ThumbnailUpdater.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.models.FSSyncItem;

/**
 * Thumbnail loader class.
 */
class ThumbnailLoader implements Runnable {
    final FileListAdapter adapter;
    final FSSyncItem item;
    final int width;
    final int height;
    final FileRowHolder holder;

    ThumbnailLoader(FileListAdapter adapter, FSSyncItem item, int width, int height, FileRowHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.width = width;
        this.height = height;
        this.holder = holder;
        // Tagging the icon with this loader marks it as the latest request for that row;
        // ThumbnailUpdater drops results from any older loader.
        holder.icon.setTag(this);
    }

    @Override
    public void run() {
        // First attempt to load a thumbnail
        Drawable thumb = null;
        if (item.isLocalImage() && adapter.thumbnailsEnabled) {
            thumb = item.loadThumbnail(adapter.context, width, height, holder.icon);
        }
        // thumbnailsEnabled is read again here, since it can change after the thread starts.
        if (thumb == null && adapter.thumbnailsEnabled) {
            // If we couldn't load a thumbnail,  load a file icon if available
            if (item.getLocalPath() != null) {
                thumb = adapter.getFileIcon(item.getLocalPath());
            } else {
                thumb = adapter.getFileIcon(item.getDavUri());
            }
            if (thumb != null) {
                // Scale the icon to the size of the placeholder image
                Bitmap thumbBmp = ((BitmapDrawable) thumb).getBitmap();
                // createScaledBitmap stretches to exactly width by height, without keeping
                // proportions.
                Bitmap scaledBmp = Bitmap.createScaledBitmap(thumbBmp, width, height, true);
                thumb = new BitmapDrawable(adapter.context.getResources(), scaledBmp);
            }
        }
        adapter.handler.post(new ThumbnailUpdater(this, thumb));
    }
}
