package net.ixvelix.webdisk.widgets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * A fake Drawable that will be attached to the imageView while the download is in progress.
 * 
 * Contains a reference to the actual download task, so that a download task can be stopped
 * if a new binding is required, and makes sure that only the last started download process
 * can bind its result, independently of the download finish order.
 */
class DownloadedDrawable extends ColorDrawable
{
  /**
   * Weak, so the placeholder does not keep a finished task alive. getTask returns null once the
   * task is collected.
   */
  private final WeakReference taskRef;

  public DownloadedDrawable(DownloadTask a_Task)
  {
    // Black placeholder shown while the download runs.
    super(Color.BLACK);
    taskRef = new WeakReference(a_Task);
  }

  public DownloadTask getTask()
  {
    return (DownloadTask) taskRef.get();
  }
  
}
