/*
 * Sets a loaded thumbnail on its loader's image view when run; ThumbnailLoader posts it to the
 * owner's handler, so it runs on the view's thread.
 */
package net.ixvelix.webdisk.views;

import android.graphics.drawable.BitmapDrawable;

/**
 * Thumbnail update task
 */
class ThumbnailUpdateTask implements Runnable {
    final ThumbnailLoader loader;
    final BitmapDrawable drawable;

    ThumbnailUpdateTask(ThumbnailLoader loader, BitmapDrawable drawable) {
        this.loader = loader;
        this.drawable = drawable;
    }

    public void run() {
        loader.view.setImageDrawable(drawable);
    }
}
