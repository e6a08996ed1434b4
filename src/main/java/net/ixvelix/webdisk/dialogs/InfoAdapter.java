/*
 * Row adapter for InfoDialog that reuses a recycled row when given one, else inflates
 * R.layout.listitem with the dialog's inflater, and puts the item into its text1 view.
 */
package net.ixvelix.webdisk.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.ixvelix.webdisk.R;

class InfoAdapter extends ArrayAdapter {
    final InfoDialog dialog;

    InfoAdapter(InfoDialog aDialog, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        dialog = aDialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = dialog.inflater.inflate(R.layout.listitem, null);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        // Each item is cast to CharSequence, so the list must hold text values.
        text.setText((CharSequence) getItem(position));
        return convertView;
    }
}
