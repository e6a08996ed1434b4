/*
 * Shows each ItemKey as a two-line row, with its key as the service name and its tag as the URL.
 * Each row view inflates discover_row once and is then reused through a DiscoverViewHolder stored
 * in its tag. The adapter has a single view type, so any recycled row fits any position.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.ItemKey;

public class DiscoverAdapter extends ArrayAdapter {
	int position = 0;
	Context context = null;  
	private LayoutInflater inflater = null;
	
    public DiscoverAdapter(Context context, List data) {
        super(context, R.layout.discover_row, data);
        this.position = position;
		this.context = context;
		inflater = LayoutInflater.from(context);
    }
    
    public long getItemId (int position) {
    	return position;
    }
    
    
	public int getItemViewType(int position) {
		return 0;
	}

    /**
     * Only newly inflated rows run findViewById; recycled rows take their holder from the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemKey info = (ItemKey) getItem(position);
		View row = convertView;
		DiscoverViewHolder holder = null; 
		
		if (row == null) {
    		holder = new DiscoverViewHolder();
    		row = inflater.inflate(R.layout.discover_row, null);
    					
			holder.serviceName = (TextView) row.findViewById(R.id.serviceName);
			holder.serviceUrl = (TextView) row.findViewById(R.id.serviceURL);
			
			row.setTag(holder);
		} else {
			holder = (DiscoverViewHolder) row.getTag();
		}
		
		
		// Both texts are set on every bind, so a recycled row never keeps the previous item's
		// values.
		holder.serviceName.setText(info.getKey());
		holder.serviceUrl.setText(info.getTag());
		return row;
    }

    
    public int getViewTypeCount() {
    	return 1;
    }
}
