/*
 * Thumbnail click handler that toggles the same selectedPaths entry as ItemCheckClickListener and
 * then updates the matching checkbox in the same cell.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;
import android.widget.CheckBox;

class ItemRowClickListener implements View.OnClickListener {

    final MultiImageAdapter adapter;

    ItemRowClickListener(MultiImageAdapter holder) {
        super();
        adapter = holder;
    }

    @Override
    public void onClick(View itemView) {
        // MultiImageAdapter gives each thumbnail the id of its position and its checkbox the id
        // 50000 plus that position. A thumbnail with id 7 therefore looks up checkbox 50007 in its
        // parent.
        int checkId = 50000 + itemView.getId();
        View parentView = (View)itemView.getParent();
        // A thumbnail with no parent leaves the selection unchanged. When the checkbox is not
        // found, the map is still toggled.
        if(parentView != null) {
            CheckBox cb = (CheckBox)parentView.findViewById(checkId);
            String imagePath = (String)itemView.getTag();
            if(adapter.activity.selectedPaths.containsKey(imagePath)) {
                if(cb != null) {
                    cb.setChecked(false);
                }
                adapter.activity.selectedPaths.remove(imagePath);
            } else {
                if(cb != null) {
                    cb.setChecked(true);
                }
                adapter.activity.selectedPaths.put(imagePath, imagePath);
            }
        }
    }
}
