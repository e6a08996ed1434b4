/*
 * View holder that MultiImageAdapter stores as a grid cell's tag, so a recycled cell gets back its
 * thumbnail and checkbox views without looking them up again.
 */
package net.ixvelix.webdisk.Activities;

import android.widget.CheckBox;
import android.widget.ImageView;

class CellHolder {

    final MultiImagePickerActivity activity;
    ImageView thumbView;
    CheckBox checkBox;
    int position;

    CellHolder(MultiImagePickerActivity act) {
        super();
        this.activity = act;
    }
}
