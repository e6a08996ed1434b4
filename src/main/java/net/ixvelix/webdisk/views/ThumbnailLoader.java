package net.ixvelix.webdisk.views;

import android.graphics.drawable.BitmapDrawable;

/**
 * Thumbnail loader class
 */
class ThumbnailLoader implements Runnable {
    final ThumbnailImageView owner;
    final ThumbnailImageView view;

    /**
     * Thumbnail loader constructor
     *
     * @param owner
     *            the view holding the item to load
     * @param view
     *            the image view to hold the thumbnail
     */
    ThumbnailLoader(ThumbnailImageView owner, ThumbnailImageView view) {
        super();

        this.owner = owner;
        this.view = view;
    }

    public void run() {
        // This runs on the background thread, so the load can block there. owner.item must be
        // non-null.
        final Object item = owner.item;
        BitmapDrawable bitmapDrawable = owner.item.loadThumbnail(owner.context, 0, 0, null);

        // The drawable is posted to the owner's handler because views must be updated on the
        // thread that created them. It is applied only if the owner still holds the same item.
        final Runnable task = new ThumbnailUpdateTask(this, bitmapDrawable);
        owner.handler.post(new Runnable() {
            public void run() {
                if (owner.item == item) {
                    task.run();
                }
            }
        });
    }
}
