/*
 * Done-button handler that tells the picker activity to hand back the current selection through
 * returnSelection.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class PickerDoneClickListener implements View.OnClickListener {

    final MultiImagePickerActivity activity;

    PickerDoneClickListener(MultiImagePickerActivity picker) {
        super();
        activity = picker;
    }

    @Override
    public void onClick(View view) {
        activity.returnSelection();
    }
}
