/*
 * Shows each Sync as a row of name, remote and local folder, type title and last-sync label. Each
 * row has a button that reports the row's Sync to syncClickListener through SyncRowClickListener.
 * Row views are cached in a SyncRowHolder kept as the view's tag.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.Sync;

/**
 * Adapter for a list of syncs.
 */
public class SyncListAdapter extends ArrayAdapter {
    int layoutResource = 0;
    /**
     * Kept for getTypeTitle, which takes a Context to build its label.
     */
    Context context = null;

    private LayoutInflater inflater = null;
    SyncItemListener syncClickListener;

    public SyncListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        layoutResource = resource;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With a null listener, button taps are ignored.
     */
    public void setSyncClickListener(SyncItemListener listener) {
        syncClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncRowHolder holder = null;
        Sync sync = (Sync) getItem(position);

        // First, recycle or inflate
        if (convertView == null) {
            holder = new SyncRowHolder();
            convertView = inflater.inflate(R.layout.sync_row, null);

            holder.syncName = (TextView) convertView.findViewById(R.id.syncName);
            holder.remoteFolder = (TextView) convertView.findViewById(R.id.remoteFolder);
            holder.localFolder = (TextView) convertView.findViewById(R.id.localFolder);
            holder.syncType = (TextView) convertView.findViewById(R.id.syncType);
            holder.lastSync = (TextView) convertView.findViewById(R.id.lastSync);

            holder.syncButton = (ImageButton) convertView.findViewById(R.id.syncButton);
            // Kept out of focus so a tap on the rest of the row still reaches the list's item
            // click handling.
            holder.syncButton.setFocusable(false);
            holder.syncButton.setFocusableInTouchMode(false);
            // Attached once per inflated row; the click reads the position from the tag set on
            // every bind, so it stays correct after recycling.
            holder.syncButton.setOnClickListener(new SyncRowClickListener(this));

            convertView.setTag(holder);
        } else {
            holder = (SyncRowHolder) convertView.getTag();
        }

        // All text and the button's position are rebound on every call, since a recycled row may
        // have shown a different sync.
        holder.syncButton.setTag(position);
        holder.syncName.setText(sync.getName());
        holder.remoteFolder.setText(sync.getRemoteUri());
        holder.localFolder.setText(sync.getLocalUri());
        holder.syncType.setText(sync.getTypeTitle(context));
        holder.lastSync.setText(sync.getLastSyncLabel());

        return convertView;
    }

}
