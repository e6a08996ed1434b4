/*
 * Copies a row checkbox's checked state into the dirty flag of the item whose position is stored
 * in the box's tag. It then reports that item and its new flag to the adapter's selectionListener,
 * if one is set.
 */
package net.ixvelix.webdisk.widgets;

import android.view.View;
import android.widget.CheckBox;

import net.ixvelix.webdisk.models.FSSyncItem;

/**
 * Selection click listener
 */
class SelectionClickListener implements View.OnClickListener {

    final FileListAdapter adapter;

    SelectionClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CheckBox box = (CheckBox) view;
        int pos = (Integer) box.getTag();
        boolean isChecked = box.isChecked();
        FSSyncItem fileInfo = (FSSyncItem) adapter.getItem(pos);
        if (isChecked) {
            fileInfo.setDirty(true);
        } else {
            fileInfo.setDirty(false);
        }

        if (adapter.selectionListener != null)
            adapter.selectionListener.onSelectionChanged(fileInfo, fileInfo.isDirty());
    }
}
