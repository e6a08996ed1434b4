/*
 * Watches a file list adapter and calls setBinding(false) on that same adapter whenever its data
 * set changes.
 */
package net.ixvelix.webdisk.Activities;

class SyncPreviewDataObserver extends android.database.DataSetObserver {
    final SyncPreviewActivity activity;
    final net.ixvelix.webdisk.widgets.FileListAdapter adapter;

    SyncPreviewDataObserver(SyncPreviewActivity activity, net.ixvelix.webdisk.widgets.FileListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void onChanged() {
        adapter.setBinding(false);
    }
}
