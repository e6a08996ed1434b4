/*
 * Forwards each check-box change in a sync preview row to whichever callback the shared binder
 * holds at that moment.
 */
package net.ixvelix.webdisk.Activities;

class SyncPreviewCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final SyncPreviewViewBinder binder;

    SyncPreviewCheckListener(SyncPreviewViewBinder binder) {
        this.binder = binder;
    }

    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // If no callback has been set yet, the change is simply dropped.
        if (binder.item != null) {
            binder.item.onResult(buttonView, isChecked);
        }
    }
}
