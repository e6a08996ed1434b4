/*
 * Checkbox click handler that toggles one image's selection. The image path stored in the checkbox
 * tag is added to or removed from selectedPaths, with the path used as both key and value. The
 * box's checked state is then set to match the map.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;
import android.widget.CheckBox;

class ItemCheckClickListener implements View.OnClickListener {

    final MultiImageAdapter adapter;

    ItemCheckClickListener(MultiImageAdapter holder) {
        super();
        adapter = holder;
    }

    @Override
    public void onClick(View checkbox) {
        CheckBox cb = (CheckBox)checkbox;
        String imagePath = (String) cb.getTag();
        if(adapter.activity.selectedPaths.containsKey(imagePath)) {
            cb.setChecked(false);
            adapter.activity.selectedPaths.remove(imagePath);
        } else {
            cb.setChecked(true);
            adapter.activity.selectedPaths.put(imagePath, imagePath);
        }
    }
}
