/*
 * Shows saved sites as rows of common name and username, with optional sync and wake-on-LAN
 * buttons and a drag handle. getView caches row views in a ServerRowHolder and sets visibilities
 * from the reorder and button flags. It stores each row's position in the buttons' tags, so
 * SyncClickListener and WolClickListener can fetch the site and pass it to syncListener or
 * wolListener.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.Site;

/**
 * Server list adapter
 */
public class ServerListAdapter extends ArrayAdapter {
    int layoutResource = 0;
    String label = null;
    Context context = null;

    private LayoutInflater inflater = null;
    private boolean showSyncButtons = false;
    private boolean showWolButtons = false;
    /**
     * While true, getView hides both buttons and shows the drag handle; the setter does not notify
     * the list, so only rows bound afterwards reflect a change.
     */
    private boolean reorderMode = false;

    public ServerSyncListener syncListener;
    public ServerWolListener wolListener;

    public ServerListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        layoutResource = resource;
        inflater = LayoutInflater.from(context);
    }

    public void setReorderMode(boolean value) {
        reorderMode = value;
    }

    public boolean isReorderMode() {
        return reorderMode;
    }

    public void setShowSyncButtons(boolean value) {
        showSyncButtons = value;
    }

    public void setShowWolButtons(boolean value) {
        showWolButtons = value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same server_row layout, hence a single view type.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerRowHolder holder = null;
        Site server = (Site) getItem(position);

        // First, recycle or inflate
        if (convertView == null) {
            holder = new ServerRowHolder();
            convertView = inflater.inflate(R.layout.server_row, null);
            holder.topText = (TextView) convertView.findViewById(R.id.toptext);
            holder.bottomText = (TextView) convertView.findViewById(R.id.bottomtext);
            holder.syncButton = (ImageButton) convertView.findViewById(R.id.syncButton);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

            // Non-focusable buttons let a tap elsewhere on the row still reach the list's item
            // click handling, which a focusable child in a list row would block.
            holder.syncButton.setFocusable(false);
            holder.syncButton.setFocusableInTouchMode(false);

            holder.wolButton = (ImageButton) convertView.findViewById(R.id.wolButton);
            holder.wolButton.setFocusable(false);
            holder.wolButton.setFocusableInTouchMode(false);
            convertView.setTag(holder);
        } else {
            holder = (ServerRowHolder) convertView.getTag();
        }

        // Buttons are hidden while reordering
        if (!reorderMode && showSyncButtons)
            holder.syncButton.setVisibility(View.VISIBLE);
        else
            holder.syncButton.setVisibility(View.GONE);

        if (!reorderMode && showWolButtons) {
            // The button appears only for sites whose hasWolMac is true, and never while
            // reordering.
            if (server.hasWolMac())
                holder.wolButton.setVisibility(View.VISIBLE);
            else
                holder.wolButton.setVisibility(View.GONE);
        } else
            holder.wolButton.setVisibility(View.GONE);

        // Drag handle
        if (reorderMode) {
            holder.dragHandle.setVisibility(View.VISIBLE);
        }
        else {
            holder.dragHandle.setVisibility(View.GONE);
        }

        holder.topText.setText(server.getCommonName());
        holder.bottomText.setText(server.getUsername());
        // Listeners are made anew on each bind and look up the site by the tagged position at
        // click time, so a recycled row's buttons act on the site it now shows.
        holder.syncButton.setTag(position);
        holder.syncButton.setOnClickListener(new SyncClickListener(this));

        holder.wolButton.setTag(position);
        holder.wolButton.setOnClickListener(new WolClickListener(this));

        return convertView;
    }

}
