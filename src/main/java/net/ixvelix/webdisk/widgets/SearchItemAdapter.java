/*
 * ArrayAdapter of FSItem rows for search results, with filtering delegated to SearchFilter and
 * optional thumbnail loading. allItems keeps the unfiltered source that the filter scans, while
 * the adapter's own list holds the rows currently shown. getView fills in name, size and date and
 * sets the default file icon to measure the thumbnail size. It then either shows a type icon or
 * starts a ThumbnailLoader3 thread, which posts its result back through the handler.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.ThumbnailImageView;

public class SearchItemAdapter extends ArrayAdapter<FSItem>
{
  final private String tag = "SearchItemAdapter";
  /**
   * Bound to the constructing thread; loader threads post ThumbnailApplier runnables through it so
   * that views are touched on that thread.
   */
  Handler handler = new Handler();
  ArrayList<FSItem> filteredItems;
  ArrayList<FSItem> allItems;
  Filter filter;
  Context context;
  boolean loadThumbnails = false;
  private int layoutResId;
  private LayoutInflater inflater;
  /**
   * Fixed pattern and US locale, so dates read month first with a 24-hour time whatever the device
   * locale.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm",
                                             Locale.US);

  public SearchItemAdapter(Context context, int resourceId,
                           ArrayList<FSItem> items)
  {
    super(context, resourceId, items);

    filter = new SearchFilter(this);
    this.context = context;
    // Cloned so that the clear and add calls in publishResults, which change the adapter's own
    // list, leave the source the filter scans intact.
    allItems = (ArrayList) items.clone();
    filteredItems = new ArrayList<FSItem>();
    layoutResId = resourceId;
    inflater = LayoutInflater.from(context);
  }


  final Drawable scaleDrawable(Drawable a_Drawable, int a_Width, int a_Height)
  {
    int drawableWidth = a_Drawable.getIntrinsicWidth();
    int drawableHeight = a_Drawable.getIntrinsicHeight();

    // Drawables smaller than 42 on both sides are returned as they are, whatever the requested
    // size.
    if ((drawableWidth < 42) && (drawableHeight < 42)) return a_Drawable;
    if ((drawableWidth > 0) && (drawableHeight > 0) && (a_Width < drawableWidth) || (a_Height < drawableHeight))
    {
      // The smaller ratio fits the image in the box and keeps its aspect; e.g. 200x100 into 50x50
      // gives min(0.25, 0.5) = 0.25, so the result is 50x25.
      float scaleFactor = Math.min((float) a_Width / drawableWidth,
                                           (float) a_Height / drawableHeight);
      Matrix matrix = new Matrix();
      matrix.postScale(scaleFactor, scaleFactor);
      Bitmap drawableByMap = ((BitmapDrawable) a_Drawable).getBitmap();

      Bitmap scaled = Bitmap.createBitmap(drawableByMap, 0, 0, drawableWidth,
                                          drawableHeight, matrix, true);
      Canvas mCanvas = new Canvas(scaled);
      mCanvas.drawBitmap(scaled, 0, 0, null);

      return new BitmapDrawable(scaled);
    }
    return a_Drawable;
  }

  /**
   * @return Icon for a given file
   */
  Drawable getIconForFile(String a_FileName)
  {
    Drawable icon = null;

    // The MIME type comes from the lower-cased extension; an unknown extension yields null and so
    // no icon.
    String extension = StringUtil.getExtension(a_FileName).toLowerCase();

    String mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension);

    if ((mimeType != null) && (mimeType.length() != 0))
    {
      PackageManager pm = context.getPackageManager();
      Uri dataUri = Uri.fromFile(new File(StringUtil.getBaseName(a_FileName)));
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(dataUri, mimeType);

      // Asks which activities can view a file of this type; a matching activity's icon stands for
      // the type.
      List<ResolveInfo> list = pm.queryIntentActivities(intent,
                                                        PackageManager.MATCH_DEFAULT_ONLY);

      if ((list != null) && (list.size() > 0))
      {
        // Skip this app's own activity if it is the last match
        int listIndex = list.size() - 1;
        // When the last match belongs to this app's own package, the match before it is used
        // instead, and null is returned if the app's match was the only one.
        if (list.get(listIndex).activityInfo.packageName.compareTo(
                "net.ixvelix.webdisk") == 0)
        {
          listIndex--;
          if (list.size() <= 1) return null;
        }

        icon = list.get(listIndex).loadIcon(pm);
      }
    }
    return icon;
  }

  public void setLoadThumbnails(boolean a_bnLoadThumbnails)
  {
    loadThumbnails = a_bnLoadThumbnails;
  }

  /**
   * Returns the single SearchFilter made in the constructor, which publishResults also locks on.
   */
  @Override
  public Filter getFilter()
  {
    return filter;
  }


  /**
   * Binds a row; when thumbnails are enabled they are loaded on a background thread.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ThumbnailRowHolder holder = null;

    // Only new rows inflate the layout and look up child views; recycled rows reuse the holder
    // stored in their tag.
    if (convertView == null)
    {
      holder = new ThumbnailRowHolder();
      convertView = inflater.inflate(layoutResId, null);
      holder.sizeText = (TextView) convertView.findViewById(R.id.search_filesize);
      holder.dateText = (TextView) convertView.findViewById(R.id.search_moddate);
      holder.thumbnail = (ThumbnailImageView) convertView
              .findViewById(R.id.search_icon);
      holder.nameView = (TextView) convertView
              .findViewById(R.id.search_filename);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ThumbnailRowHolder) convertView.getTag();
    }

    FSItem item = getItem(position);
    if (item != null)
    {
      holder.nameView.setText(item.getName());

      String fileSize = StringUtil.formatSize(item.getSize());
      // Size and date views may be absent from the layout, so each one is null-checked.
      if (holder.sizeText != null) holder.sizeText.setText(
              StringUtil.formatSize(item.getSize()));

      if (holder.dateText != null)
      {
        Date dt = item.getModifiedDate();

        if (dt != null)
          holder.dateText.setText(dateFormat.format(dt));
        else holder.dateText.setText("");
      }

      // Load the default icon first; its size sets the thumbnail size
      holder.thumbnail.setImageResource(R.drawable.file);

      // Measured from the default icon, so that loaded thumbnails and app icons are sized to match
      // it.
      int thumbnailWidth = holder.thumbnail.getDrawable().getIntrinsicWidth();
      int thumbnailHeight = holder.thumbnail.getDrawable()
              .getIntrinsicHeight();

      if (!loadThumbnails)
      {
        holder.thumbnail.setImageResource(
                FileUtils.getIconResource(item.getName()));
      }
      else
      {
        // The loader's constructor tags the thumbnail view with itself. When a recycled row later
        // starts a newer loader, ThumbnailApplier discards the older loader's result.
        ThumbnailLoader3 loader = new ThumbnailLoader3(this, item,
                                                   thumbnailWidth,
                                                   thumbnailHeight,
                                                   holder);

        (new Thread(loader)).start();
      }
    }
    return convertView;
  }
}
