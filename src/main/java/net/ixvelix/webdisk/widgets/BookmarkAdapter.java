/*
 * Renders ServerInfo bookmarks as rows with a title, a location line and a delete icon, reusing
 * each row's views through a BookmarkViewHolder kept in the row tag. Every bind stores the row
 * position on the delete icon. One BookmarkDeleteListener per row reads that position back on
 * click and hands the bookmark to the ValueCallback given to setListener. setDeleteVisible only
 * affects rows bound after it is called.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.ServerInfo;
import net.ixvelix.webdisk.utils.UrlCodec;

public class BookmarkAdapter extends ArrayAdapter {
	
	int layoutResource = 0;
	String rootPath = null;
	Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Receives the bookmark whose delete icon was clicked; while null, clicks do nothing.
	 */
	public ValueCallback listener = null;
	private boolean deleteVisible = true;
	/**
	 * Stripped from HTTP root URIs so the second line shows the folder relative to it.
	 */
	private String basePath = "";
	
	public BookmarkAdapter (Context context, int layoutResource, String basePath, List bookmarks) {
		super (context, layoutResource, bookmarks);
		this.layoutResource = layoutResource;
		this.listener = null;
		this.basePath = basePath;
		inflater = LayoutInflater.from(context);
	}
	
	public void setListener(ValueCallback listener) {
		this.listener = listener;
	}
	
	public void setDeleteVisible(boolean bool) {
		this.deleteVisible = bool;
	}
	
	public long getItemId (int position) {
		return position;
	}
	
	public int getItemViewType(int position) {
		return 0;
	}
	
	public View getView (int position, View convertView, ViewGroup parent) {
		ServerInfo bookmark = (ServerInfo) getItem (position);
		View row = convertView;
		BookmarkViewHolder holder = null;
		
		// A new row gets its views looked up and its delete listener attached once; a recycled row
		// reuses both from its tag.
		if (row == null) {
			holder = new BookmarkViewHolder();
			row = inflater.inflate(R.layout.bookmark_row, null);
			
			holder.topText = (TextView) row.findViewById(R.id.toptext);
			holder.bottomText = (TextView) row.findViewById(R.id.bottomtext);
			holder.deleteButton = (ImageView) row.findViewById(R.id.deleteButton);
			holder.deleteButton.setOnClickListener(new BookmarkDeleteListener(this));
			
			row.setTag(holder);
		} else {
			holder = (BookmarkViewHolder) row.getTag();
		}

		// An empty common name is shown as "/".
		if (bookmark.getCommonName().length() == 0) {
			holder.topText.setText("/");
		} else {
			holder.topText.setText(bookmark.getCommonName());
		}
		
		if (bookmark.isHttp()) {
			// Example: basePath "/dav" and root URI "/dav/My%20Files" decode to "My Files". A root
			// URI equal to basePath leaves an empty string, which is shown as "Root folder". If
			// decoding throws, the undecoded text is kept.
			String folderName = bookmark.getRootUri().replace(this.basePath, "");
			try {
				folderName = UrlCodec.decode(folderName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (folderName.length() == 0) {
				holder.bottomText.setText("Root folder");
			} else {
				holder.bottomText.setText(folderName);
			}
		} else {
			holder.bottomText.setText(bookmark.getRootUri());
		}
		if (this.deleteVisible == true) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		// Reset on every bind because recycled rows move between positions, and the delete
		// listener resolves the bookmark from this tag.
		holder.deleteButton.setTag(Integer.valueOf(position));
		
		return row;
	}
	
	public int getViewTypeCount() {
		return 1;
	}
}
