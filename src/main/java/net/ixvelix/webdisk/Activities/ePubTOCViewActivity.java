/*
 * Lists the table-of-contents sections passed in the "items" extra and returns the tapped one to
 * the caller under "section" with RESULT_OK. It then finishes. Pause and resume are reported to
 * the app class.
 */
package net.ixvelix.webdisk.Activities;

import android.app.ListActivity;

import net.ixvelix.webdisk.R;

public class ePubTOCViewActivity extends ListActivity {
    private final static String TAG = "ePubTOCViewActivity";
    private java.util.ArrayList items  = new java.util.ArrayList();
    private net.ixvelix.webdisk.widgets.TocAdapter adapter;
    private net.ixvelix.webdisk.models.ServerDetails book;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_toc_view);
        setTitle(R.string.title_table_of_contents);

        android.os.Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The Bundle returns null when "items" is missing, which is why the list is
            // null-checked before the adapter is built.
            items = extras.getParcelableArrayList("items");
        }

        if (items != null) {
            adapter = new net.ixvelix.webdisk.widgets.TocAdapter(this, R.layout.epub_toc_row, items);
            setListAdapter(adapter);
        }
    }

    @Override
    protected void onListItemClick(android.widget.ListView l, android.view.View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Each entry is cast to ePubTOCSection, so the caller must pass a list of that type.
        net.ixvelix.webdisk.models.ePubTOCSection selectedItem = (net.ixvelix.webdisk.models.ePubTOCSection) adapter.getItem(position);

        android.content.Intent data = new android.content.Intent();
        data.putExtra("section", selectedItem);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        net.ixvelix.webdisk.WebDAVNavApp.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        net.ixvelix.webdisk.WebDAVNavApp.onActivityResumed(this);
    }
}
