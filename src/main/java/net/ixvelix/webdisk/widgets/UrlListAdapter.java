package net.ixvelix.webdisk.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * List adapter to fill a list with images from URLs.
 * It relies on ImageDownloader for all the creation of the ImageView items.
 */
public class UrlListAdapter extends BaseAdapter
{
  private final ImageDownloader imageDownloader = new ImageDownloader();  
  private ArrayList urls = new ArrayList();

  public String getUrl(int position)
  {
    return (String) urls.get(position);
  }

  public ImageDownloader getImageDownloader()
  {
    return imageDownloader;
  }

  /**
   * Updates the list of displayed images. Can be used when changing the current content
   * of the adapter.
   */
  public void setUrls(ArrayList urls)
  {
    // The list is stored as given, not copied, so the caller's later changes to it appear here.
    this.urls = urls;
  }

  public int getCount() 
  {
    return urls.size();
  }

  public Object getItem(int position)
  {
    return getUrl(position);
  }

  public long getItemId(int position)
  {
    // The URL hashCode serves as the id
    return urls.get(position).hashCode();
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;

    // New views are padded only when created. Recycled views keep the padding they already have.
    if (view == null) 
    {
      view = new ImageView(parent.getContext());
      view.setPadding(6, 6, 6, 6);
    }

    // Here is the call to the ImageDownloader
    imageDownloader.displayImage((String) urls.get(position), (ImageView) view);

    return view;
  }
}
