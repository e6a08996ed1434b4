/*
 * Strong-reference bitmap cache for ImageDownloader that holds at most one entry: each insertion
 * that brings it to two entries moves the eldest into the shared soft-reference cache.
 */
package net.ixvelix.webdisk.widgets;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class EvictingCache extends LinkedHashMap
{
  final ImageDownloader owner;
  
  protected boolean removeEldestEntry(Map.Entry eldest)
  {
    if (size() > 1)
    {
      ImageDownloader.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
      return true;
    }
    return false;
  }
 
  EvictingCache(ImageDownloader a_ImageDownloader, int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
    owner = a_ImageDownloader;
  }
}
