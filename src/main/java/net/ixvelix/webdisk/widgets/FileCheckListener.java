/*
 * Copies a checkbox's state into the dirty flag of the FSItem at the checkbox's tagged position.
 * It then reports the item and its flag to the adapter's ItemCheckListener, when one is set.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.CompoundButton;

import net.ixvelix.webdisk.models.FSItem;

class FileCheckListener implements CompoundButton.OnCheckedChangeListener {
	final FileAdapter adapter;
	FileCheckListener (final FileAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		int pos = ((Integer) view.getTag()).intValue();
		FSItem KEntry = (FSItem) adapter.getItem(pos);
		if (checked) {
			KEntry.setDirty(true);
		} else {
			KEntry.setDirty(false);
		}
		if (adapter.listener != null) {
			adapter.listener.onItemChecked(KEntry, KEntry.isDirty());
		}
	}
}
