/*
 * Shows a titled list of text items: the constructor sets the title, keeps the items and creates
 * the inflater, and onCreate attaches an InfoAdapter that uses that inflater to build rows.
 */
package net.ixvelix.webdisk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;

import net.ixvelix.webdisk.R;

/**
 * Simple info dialog showing a list of text items.
 */
public class InfoDialog extends Dialog {
    private static final String TAG = "InfoDialog";
    private ListView listView = null;
    private ArrayList items = null;
    /**
     * Package-private so InfoAdapter can inflate rows; created in the constructor, before onCreate
     * needs it.
     */
    LayoutInflater inflater = null;
    private Context context = null;

    public InfoDialog(Context context, String title, ArrayList items) {
        super(context);
        this.context = context;
        setTitle(title);
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infodialog);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new InfoAdapter(this, context, R.layout.listitem, items));
    }
}
