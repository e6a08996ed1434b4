/*
 * Grid adapter for the image picker that turns each position into a thumbnail cell with a
 * selection checkbox. A CellHolder tag lets recycled cells reuse their widgets. Each widget is
 * tagged with its image path so the click listeners can toggle that path in the activity's
 * selectedPaths map. Thumbnails load in the background through ThumbnailLoadTask.
 */
package net.ixvelix.webdisk.Activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import net.ixvelix.webdisk.R;

public class MultiImageAdapter extends BaseAdapter {

    final MultiImagePickerActivity activity;
    private LayoutInflater inflater;

    public MultiImageAdapter(MultiImagePickerActivity act) {
        super();
        activity = act;
        inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        // The count comes from activity.imageCount, and getView indexes both imagePaths and
        // imageIds by position, so neither may be shorter than this count.
        return activity.imageCount;
    }

    @Override
    public Object getItem(int position) {
        // Each item is its own position, boxed; the image data lives in the activity's
        // collections.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder;
        // Only a new cell is inflated and has its child views looked up; a recycled cell gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new CellHolder(this.activity);
            convertView = inflater.inflate(R.layout.multi_pick_cell, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheck);
            convertView.setTag(holder);
        }  else {
            holder = (CellHolder) convertView.getTag();
        }
        holder.thumbView.setOnClickListener(new ItemRowClickListener(this));
        // When no image paths are loaded, the cell is returned without tags, ids or a thumbnail
        // bound to it.
        if(activity.imagePaths.size() > 0) {
            // The imagePath is the key to the selectedPaths map. We are
            // (ab)using the empty tag field on the widgets to store the
            // imagePath so we can recall it when the widget is clicked so
            // that it may be inserted into the selectedPaths map.
            final String imagePath = (String) activity.imagePaths.get(position);
            holder.thumbView.setTag(imagePath);
            holder.checkBox.setTag(imagePath);
            // These ids pair the two widgets. ItemRowClickListener adds 50000 to a thumbnail's id
            // to find its checkbox, so position 3 gets ids 3 and 50003.
            holder.checkBox.setId(50000 + position);
            holder.thumbView.setId(position);
            holder.checkBox.setOnClickListener(new ItemCheckClickListener(this));

            int imageId = activity.imageIds[position];
            // Clearing the image first stops a recycled cell from showing its previous image while
            // the new thumbnail loads.
            holder.thumbView.setImageBitmap(null);
            ThumbnailLoadTask task = new ThumbnailLoadTask(activity, holder.thumbView, imageId);
            task.execute();
            if(activity.selectedPaths.containsKey(imagePath)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.position = position;
        }
        return convertView;
    }
}
