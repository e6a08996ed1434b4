package net.ixvelix.webdisk.widgets;

/**
 * The different modes of download.
 */
public enum DownloadMode
{
  /**
   * Turns into a synchronous call.
   */
  NO_ASYNC_TASK,

  /**
   * Downloads asynchronously without attaching a DownloadedDrawable
   * to the view, so the view is not tied to its download task.
   */
  NO_DOWNLOADED_DRAWABLE,
  
  /**
   * Normal mode to use. 
   */
  CORRECT;
}
