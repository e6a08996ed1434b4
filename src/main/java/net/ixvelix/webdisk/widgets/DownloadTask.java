package net.ixvelix.webdisk.widgets;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously download the image.
 */
class DownloadTask extends AsyncTask
{
  final ImageDownloader downloader;
  
  /**
   * Weak, so a pending download does not keep the view alive.
   */
  private final WeakReference imageViewRef;
  String url;
 
  public DownloadTask(ImageDownloader a_ImageDownloader, ImageView a_ImageView)
  {
    super();
    downloader = a_ImageDownloader;
    imageViewRef = new WeakReference(a_ImageView);
  }
  

  protected Bitmap download(String... args)
  {
    // Set on the background thread. Until then url is null, and cancelPotentialDownload treats
    // that as a different URL.
    url = args[0];
    return downloader.downloadBitmap(url);
  }


  protected void deliverBitmap(Bitmap a_Drawable)
  {
    if (isCancelled())
    {
      // A cancelled task's result is discarded. putBitmap ignores null.
      a_Drawable = null;
    }

    // A successful result is cached even when the view no longer wants it.
    downloader.putBitmap(url, a_Drawable);

    if (this.imageViewRef != null)
    {
      // In CORRECT mode, only the task still referenced by the view's DownloadedDrawable may set
      // the bitmap, so a recycled view never shows an older row's image.
      ImageView imageView = (ImageView) imageViewRef.get();

      // Change bitmap only if this process is still associated with it
      if (imageView != null &&
              ((this == ImageDownloader.getDownloadTask(imageView)) ||
              (downloader.mode != DownloadMode.CORRECT)))
      {
        imageView.setImageBitmap(a_Drawable);
      }
    }
  }
  

  // Actual download method, run in the task thread
  protected Object doInBackground(Object[] params)
  {
    return download((String[]) params);
  }

  // Once the image is downloaded, associates it to the imageView
  protected void onPostExecute(Object value)
  {
    deliverBitmap((Bitmap) value);
  }
}
