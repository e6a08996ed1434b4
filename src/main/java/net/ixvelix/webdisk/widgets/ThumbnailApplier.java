/*
 * Runs on the adapter's handler thread and applies a loader's result to its row: the scaled
 * drawable when one was found, otherwise the file-type icon.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.utils.FileUtils;

class ThumbnailApplier implements Runnable
{
  final ThumbnailLoader3 loader;
  final Drawable drawable;
  
  ThumbnailApplier(ThumbnailLoader3 a_Loader, Drawable a_FinalThumbnail)
  {
    loader = a_Loader;
    drawable = a_FinalThumbnail;
  }
  
  public void run()
  {
    // A recycled row is retagged by its newest loader, so results from older loaders are dropped
    // here.
    if (loader.holder.thumbnail.getTag() != loader)
      return;
    if (drawable != null)
    {
      Drawable scaledIcon = loader.adapter.scaleDrawable(
              drawable, loader.width,
              loader.height);
      loader.holder.thumbnail.setImageDrawable(scaledIcon);
    }
    else loader.holder.thumbnail.setImageResource(
            FileUtils.getIconResource(loader.item.getName()));

  }
}
