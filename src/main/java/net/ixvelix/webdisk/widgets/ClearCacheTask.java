/*
 * Runnable that empties the owning downloader's memory and soft caches when a handler runs it.
 */
package net.ixvelix.webdisk.widgets;

class ClearCacheTask implements Runnable
{
  final ImageDownloader owner;
 
  ClearCacheTask(ImageDownloader a_ImageDownloader)
  {
    owner = a_ImageDownloader;
  }
  
  public void run()
  {
    owner.clearCache();
  }
}
