/*
 * Background job that builds one file row's icon: a thumbnail for local images, otherwise a viewer
 * app's icon resized to the target size. It posts the result to the adapter's handler as a
 * ThumbnailUpdater2. Tagging the icon view with this loader in the constructor lets the updater
 * discard results for rows rebound since.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.models.FSItem;

class ThumbnailLoader2 implements Runnable {
	final FileAdapter adapter;
	final FSItem item;
	final int width;
	final int height;
	final FileViewHolder holder;
	
	ThumbnailLoader2 (FileAdapter adapter, FSItem item, int width, int height, FileViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.width = width;
		this.height = height;
		this.holder = holder;
		holder.iconView.setTag(this);
	}
	
	public void run() {
		Drawable dr = null;
		// Thumbnails are checked again here, so a job that runs after they are turned off yields
		// null and the updater falls back to the static icon.
		if (this.item.isLocalImage() && this.adapter.thumbnailsEnabled) {
			dr = this.item.loadThumbnail(adapter.context, this.width, this.height, this.holder.iconView);
		}
		if (dr == null && this.adapter.thumbnailsEnabled) {

			// The local path is preferred; otherwise the DAV URI supplies the extension for the
			// lookup.
			if (this.item.getLocalPath() != null) {
				dr = this.adapter.loadFileIcon(this.item.getLocalPath());
			} else {
				dr = this.adapter.loadFileIcon(this.item.getDavUri());
			}
			if (dr != null) {
				Bitmap oldBitmap = ((BitmapDrawable) dr).getBitmap();
				// Scales to the exact width and height without keeping the aspect ratio.
				Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, this.width, this.height, true);
				dr = new BitmapDrawable(adapter.context.getResources(), newBitmap);
			}
		}
		this.adapter.handler.post(new ThumbnailUpdater2(this, dr));
	} // end run()
} // end class ThumbnailLoader2
