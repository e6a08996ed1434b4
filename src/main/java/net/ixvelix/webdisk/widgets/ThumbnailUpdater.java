/*
 * Applies a ThumbnailLoader's result on the adapter handler's thread. A found drawable is passed
 * through scaleDrawable, and a null result falls back to the file-type icon from FileUtils.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.utils.FileUtils;

/**
 * Thumbnail updater class.
 */
class ThumbnailUpdater implements Runnable {
    final ThumbnailLoader loader;
    final Drawable drawable;

    ThumbnailUpdater(ThumbnailLoader loader, Drawable drawable) {
        this.loader = loader;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // A different tag means the row was rebound after this load began, so the result is
        // dropped.
        if (loader.holder.icon.getTag() != loader) {
            return;
        }
        if (drawable != null) {
            Drawable scaled = loader.adapter.scaleDrawable(drawable, loader.width, loader.height);
            loader.holder.icon.setImageDrawable(scaled);
        } else {
            loader.holder.icon.setImageResource(FileUtils.getIconResource(loader.item.getName()));
        }
    }
}
