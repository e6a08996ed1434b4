/*
 * Lists ePubTOCSection entries as single text rows indented by depth. Each row's left padding is
 * the base padding plus depth times 10 dp, and entries deeper than 2 use the secondary text color.
 * Depth 1 or less and deeper entries are separate view types.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.ePubTOCSection;

public class TocAdapter extends ArrayAdapter {
	private Handler handler = new Handler();
	private Context context;
	private int layoutResource;
	private LayoutInflater inflater;
	
	/**
	 * Base paddings are taken from each newly inflated row and reused when binding. Indentation is
	 * therefore added to the inflated padding, not to an already indented value.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	
	
	public TocAdapter (Context context, int layoutResource, List data) {
		super(context, layoutResource, data);
		this.context = context;
		this.layoutResource = layoutResource;
		inflater = LayoutInflater.from(context);
	}
	
	public long getItemId (int position) {
		return position;
	}
	
	public int getItemViewType(int position) {
		ePubTOCSection KEntry = (ePubTOCSection) getItem(position);
		return KEntry.getDepth().intValue() <= 1 ? 0 : 1;
	}
	
	public View getView (int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TocViewHolder holder = null;
		ePubTOCSection KEntry = (ePubTOCSection) getItem(position);
		if (row == null) {
			holder = new TocViewHolder();
			row = inflater.inflate(layoutResource, null);
			
			holder.titleView = (TextView) row.findViewById(R.id.toc_title);
			row.setTag(holder);
			
			paddingLeft = holder.titleView.getPaddingLeft();
			paddingTop = holder.titleView.getPaddingTop();
			paddingRight = holder.titleView.getPaddingRight();
			paddingBottom = holder.titleView.getPaddingBottom();
		} else {
			holder = (TocViewHolder) row.getTag();
		}
		holder.titleView.setText(KEntry.getHref());
		// Example: depth 3 at display density 2.0 gives 30 dp, so 60 px is added to the base left
		// padding.
		float level = (float) KEntry.getDepth();
		float dip = level * 10;
		float px = dip * context.getResources().getDisplayMetrics().density;
		int left = paddingLeft + (int) px;
		
		holder.titleView.setPadding(left, paddingTop, paddingRight, paddingBottom);
		
		// Depths 1 and 2 keep the primary color; deeper levels are dimmed.
		if (KEntry.getDepth().intValue() > 2) {
			holder.titleView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
		}
		return row;
	}
	
	public int getViewTypeCount() {
		return 2;
	}
}
