/*
 * Background job, started for each row by SearchItemAdapter.getView, that finds a thumbnail for an
 * FSItem and posts it to the adapter's handler for ThumbnailApplier. It first tries the item's own
 * thumbnail for local images. Otherwise it falls back to the icon of an app that views the file's
 * type, scaled to the row size.
 */
package net.ixvelix.webdisk.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ixvelix.webdisk.models.FSItem;

class ThumbnailLoader3 implements Runnable 
{
  final SearchItemAdapter adapter;
  
  final FSItem item;
  final int width;
  final int height;
  final ThumbnailRowHolder holder;
 
  ThumbnailLoader3(SearchItemAdapter a_Adapter, FSItem a_Item, int a_Width, int a_Height, ThumbnailRowHolder a_Holder)
  {
    adapter = a_Adapter;
    item = a_Item;
    width = a_Width;
    height = a_Height;
    holder = a_Holder;
    // Tagging happens here, on the calling thread before the worker starts, so this loader is
    // marked as the row's current one.
    holder.thumbnail.setTag(this);
  }
  

  @Override
  public void run() 
  {
    Drawable finalthumbnail = null;

    if ((item.isLocalImage()) && (adapter.loadThumbnails))
    {
      finalthumbnail = item.loadThumbnail(adapter.context, width, height, holder.thumbnail);
    }

    if ((finalthumbnail == null) && (adapter.loadThumbnails))
    {
      if (item.getLocalPath() != null)
        finalthumbnail = adapter.getIconForFile((item.getLocalPath()));
      else
        finalthumbnail = adapter.getIconForFile((item.getDavUri()));

      if (finalthumbnail != null)
      {
        Bitmap bitmapOrig = ((BitmapDrawable)finalthumbnail).getBitmap();
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmapOrig, width, height, true);
        finalthumbnail = new BitmapDrawable(adapter.context.getResources(), resizedbitmap);
      }
    }

    adapter.handler.post(new ThumbnailApplier(this, finalthumbnail));
  }
  
}
