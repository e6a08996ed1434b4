/*
 * Album list click handler that reads the tapped ImageItem from the album list's adapter and loads
 * that album's images by bucket id. On API 11 and later, where invalidateOptionsMenu exists, it
 * then refreshes the options menu.
 */
package net.ixvelix.webdisk.Activities;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

class PickerItemClickListener implements AdapterView.OnItemClickListener {

    final MultiImagePickerActivity activity;

    PickerItemClickListener(MultiImagePickerActivity picker) {
        super();
        activity = picker;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l){
        ImageItem f = (ImageItem)activity.albumList.getAdapter().getItem(i);
        activity.loadAlbum(f.bucketId);
        if(Build.VERSION.SDK_INT >= 11) {
            activity.invalidateOptionsMenu();
        }
    }
}
