/*
 * Runs on the adapter handler's thread and applies a loader's drawable only while the icon view is
 * still tagged with that loader. When the drawable is null, it shows the static icon for the
 * item's name.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.utils.FileUtils;

class ThumbnailUpdater2 implements Runnable {
	final ThumbnailLoader2 loader;
	final Drawable drawable;
	
	ThumbnailUpdater2 (ThumbnailLoader2 loader, Drawable drawable) {
		this.loader = loader;
		this.drawable = drawable;
	}
	
	public void run() {
		// A different tag means the row was rebound to another item, so this result is stale.
		if (this.loader.holder.iconView.getTag() != this.loader) {
			return;
		}
		if (drawable != null) {
			Drawable ndr = loader.adapter.scaleDrawable(drawable, this.loader.width, this.loader.height);
			this.loader.holder.iconView.setImageDrawable(ndr);
		} else {
			this.loader.holder.iconView.setImageResource(FileUtils.getIconResource(loader.item.getName()));
		}
	}
}
