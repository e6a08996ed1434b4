/*
 * Binds one sync preview row by pairing each view type with a data type: images, text, check
 * state, check-box visibility and the row's entry as a tag. Every check box gets a listener that
 * reports to the single callback stored through setItem. A false return lets SimpleAdapter fall
 * back to its default binding.
 */
package net.ixvelix.webdisk.Activities;

public class SyncPreviewViewBinder implements android.widget.SimpleAdapter.ViewBinder {
    final SyncPreviewActivity activity;
    /**
     * Shared by every row's check listener and read at click time, so replacing it redirects all
     * rows at once.
     */
    net.ixvelix.webdisk.widgets.ResultCallback item;

    public SyncPreviewViewBinder(SyncPreviewActivity activity) {
        this.activity = activity;
    }

    public void setItem(net.ixvelix.webdisk.widgets.ResultCallback item) {
        this.item = item;
    }

    public boolean setViewValue(android.view.View view, Object data, String textRepresentation) {
        // Stays true unless no pairing matches; false hands the view back to SimpleAdapter's
        // default binding.
        boolean retValue = true;

        if (view instanceof android.widget.ImageView & data instanceof android.graphics.drawable.Drawable) {
            android.widget.ImageView iv = (android.widget.ImageView) view;
            iv.setImageDrawable((android.graphics.drawable.BitmapDrawable) data);
        } else if (view instanceof android.widget.TextView & data instanceof String) {
            android.widget.TextView tv = (android.widget.TextView) view;
            tv.setText((String) data);
        } else if (view instanceof android.widget.CheckBox & data instanceof Boolean) {
            android.widget.CheckBox cb = (android.widget.CheckBox) view;
            if ((Boolean) data) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // A new listener is made on each bind, but every listener reads the same binder and
            // its item.
            cb.setOnCheckedChangeListener(new SyncPreviewCheckListener(this));
        } else if (view instanceof android.widget.CheckBox & data instanceof Integer) {
            android.widget.CheckBox cb = (android.widget.CheckBox) view;
            // Only the value 1 shows the box; any other number removes it from the layout with
            // GONE.
            if ((Integer) data == 1) {
                cb.setVisibility(android.view.View.VISIBLE);
            } else {
                cb.setVisibility(android.view.View.GONE);
            }
        } else if (view instanceof android.widget.CheckBox & data instanceof net.ixvelix.webdisk.models.ListEntry) {
            android.widget.CheckBox cb = (android.widget.CheckBox) view;
            // The tag carries the row's entry on the check box, which the listener passes on as
            // buttonView.
            cb.setTag(data);
        } else {
            retValue = false;
        }

        return retValue;
    }
}
