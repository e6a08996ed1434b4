package net.ixvelix.webdisk.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.ixvelix.webdisk.client.WebDavClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Asynchronous bitmap downloader with a memory cache backed by soft references.
 * Use {@link #setMode(DownloadMode)} to change how downloads are performed.
 */
public class ImageDownloader
{
  /*
   * Cache containing the most recently displayed bitmaps, held by strong references.
   * Evicted entries move into softCache.
   */
  private final HashMap memoryCache;

  /**
   * The caches are emptied once this long has passed with no displayImage call.
   */
  private static final int CLEAR_CACHE_DELAY_MS = 10 * 1000; // 10 seconds

  private final Handler handler = new Handler();
  private final Runnable clearCacheTask = new ClearCacheTask(this);

  private static final String TAG = "ImageDownloader";

  private static final int DEFAULT_STATE = 1;

  DownloadMode mode = DownloadMode.CORRECT;

  public ImageDownloader()
  {
    super();

    /*
     * LinkedHashMap in access order that moves evicted entries into softCache.
     */
    memoryCache = new EvictingCache(this, 0, 0.75f, true);
  }

  /**
   * Stores bitmap in the memory cache (evicting cache if necessary).
   *
   * @param url Image URL used as a cache key
   * @param drawable Image
   */
  void putBitmap(String url, Bitmap drawable)
  {
    // Null results are not cached, so the next display of that URL downloads again.
    if (drawable != null)
    {
      synchronized (memoryCache)
      {
        memoryCache.put(url, drawable);
      }
    }
  }

  /**
   * Cancels a download task running for imageView with a different URL.
   * Returns false if the same URL is already being downloaded for imageView,
   * true otherwise.
   *
   * @param uri URI of the image to download
   */
  private static boolean cancelPotentialDownload(String uri, ImageView imageView)
  {
    DownloadTask bitmapDownloaderTask = getDownloadTask(imageView);

    if (bitmapDownloaderTask != null)
    {
      String bitmapUri = bitmapDownloaderTask.url;
      // A task's url is null until its background work starts, so such a task is treated as
      // fetching a different URL and is cancelled.
      if ((bitmapUri == null) || (!bitmapUri.equals(uri)))
      {
        bitmapDownloaderTask.cancel(true);
      }
      else
      {
        // The same URL is already being downloaded.
        return false;
      }
    }
    // true tells the caller to start a new download.
    return true;
  }

  /**
   * @param url The URL of the image that will be retrieved from the cache.
   * @return The cached bitmap or null if it was not found.
   */
  private Bitmap getCachedBitmap(String url)
  {
    synchronized (memoryCache)
    {
      Bitmap drawable = (Bitmap) memoryCache.get(url);
      if (drawable != null)
      {
        // Move the entry to the most recently used end of the LinkedHashMap
        memoryCache.remove(url);
        memoryCache.put(url, drawable);
        return drawable;
      }
    }

    // softCache is a ConcurrentHashMap, so it is read outside the memoryCache lock.
    SoftReference bitmapReference = (url == null) ? null : (SoftReference) softCache.get(url);
    if (bitmapReference != null)
    {
      Bitmap drawable = (Bitmap) bitmapReference.get();
      if (drawable != null)
      {
         return drawable;
      }
      else
      {
        softCache.remove(url); // Discard unreachable SoftReference
      }
    }

    return null; // Not found in cache
  }

  /**
   * @param imageView Any imageView
   * @return Retrieve the currently active download task (if any) associated with this imageView. null if there is no such task.
   */
  static DownloadTask getDownloadTask(ImageView imageView)
  {
    if (imageView != null)
    {
      // Only in CORRECT mode does the view hold a DownloadedDrawable. Any other drawable means no
      // task is linked to the view.
      Drawable     drawable      = imageView.getDrawable();

      if (drawable instanceof DownloadedDrawable)
      {
        DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
        return downloadedDrawable.getTask();
      }
    }

    return null;
  }

  private void scheduleClearCache()
  {
    // Removing the pending task first restarts the 10-second countdown instead of queuing a second
    // clear.
    handler.removeCallbacks(clearCacheTask);
    handler.postDelayed(clearCacheTask, CLEAR_CACHE_DELAY_MS);
  }

  private void download(String url, ImageView imageView)
  {
    // A null URL clears the view and starts no download.
    if (url == null)
    {
      imageView.setImageDrawable(null);
      return;
    }

    if (cancelPotentialDownload(url, imageView))
    {
      switch (mode)
      {
        case NO_ASYNC_TASK:
          {
            // Downloads on the calling thread and blocks it until the request finishes.
            Bitmap bitmap = downloadBitmap(url);
            putBitmap(url, bitmap);
            imageView.setImageBitmap(bitmap);
          }
          break;

        case NO_DOWNLOADED_DRAWABLE:
          imageView.setMinimumHeight(156);
          // The view is not linked to this task, so a later call cannot find or cancel it.
          // DownloadTask sets the bitmap on the view regardless.
          DownloadTask task = new DownloadTask(this, imageView);
          task.execute(new String[]{url});
          break;

        case CORRECT:
          task = new DownloadTask(this, imageView);
          DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
          // The placeholder is attached before execute so that a later call for the same view
          // finds this task and can cancel it.
          imageView.setImageDrawable(downloadedDrawable);
          imageView.setMinimumHeight(156);
          task.execute(new String[]{url});
          break;
      };
    }
  }


  /**
   * Downloads the bitmap at the given URL. Returns null on failure.
   */
  Bitmap downloadBitmap(String url)
  {
    HttpClient client = WebDavClient.getInstance().getHttpClient();

    final HttpGet getRequest = new HttpGet(url);

    try
    {
      HttpResponse response = client.execute(getRequest);
      final int statusCode = response.getStatusLine().getStatusCode();

      // A status other than 200 yields null, so nothing is cached.
      if (statusCode != HttpStatus.SC_OK)
      {
        Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
        return null;
      }

      final HttpEntity entity = response.getEntity();
      if (entity != null)
      {
        InputStream inputStream = null;

        try
        {
          inputStream = entity.getContent();

          // Wrapped so that skip() skips the full requested count
          return BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
        }
        finally
        {
          if (inputStream != null)
          {
            inputStream.close();
          }
          // Consuming the entity releases the connection of the shared client.
          entity.consumeContent();
        }
      }
    }
    catch (IOException e)
    {
      // Aborting the request releases the connection after a failure.
      getRequest.abort();
      Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
    }
    catch (IllegalStateException e)
    {
      getRequest.abort();
      Log.w(TAG, "Incorrect URL: " + url);
    }
    catch (Exception e)
    {
      getRequest.abort();
      Log.w(TAG, "Error while retrieving bitmap from " + url, e);
    }

    // Null is also returned when there is no entity.
    return null;
  }

  /**
   * Soft-referenced bitmaps evicted from the memory cache.
   */
  static final ConcurrentHashMap softCache = new ConcurrentHashMap(0);

  /**
   * Clear the memory cache and softCache.
   */
  public void clearCache()
  {
    memoryCache.clear();
    // softCache is static, so this empties it for every instance.
    softCache.clear();
  }

  /**
   * Initiates the request for the image to be displayed in the given ImageView.
   */
  public void displayImage(String url, ImageView imageView)
  {
    // Every display call pushes back the scheduled cache clear.
    scheduleClearCache();

    Bitmap bitmap = getCachedBitmap(url);

    if (bitmap == null)
    {
      download(url, imageView);
    }
    else
    {
      // On a cache hit, any pending download of another URL for this view is still cancelled, so
      // it cannot replace the bitmap later.
      cancelPotentialDownload(url, imageView);
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Changes the download mode and clears the caches.
   */
  public void setMode(DownloadMode mode)
  {
    this.mode = mode;
    clearCache();
  }
 }
