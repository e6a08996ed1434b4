/*
 * Dialog that lists bookmarks in one of two modes chosen by constructor. In cursor mode the rows
 * come from a caller-supplied Cursor with title and url columns, and the add panel is hidden;
 * otherwise AppSettings bookmarks are shown through a BookmarkAdapter, the current url can be
 * added via AddBookmarkClickListener, and the adapter hands a bookmark back through deliver to
 * delete it. listView is created in onCreate, so loadBookmarks and item clicks need the dialog to
 * have been created. Selection, cancel and add results go to the BookmarkListener.
 */
package net.ixvelix.webdisk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.ServerInfo;
import net.ixvelix.webdisk.utils.UrlCodec;
import net.ixvelix.webdisk.widgets.BookmarkAdapter;
import net.ixvelix.webdisk.widgets.ValueCallback;

/**
 * Bookmarks dialog
 * Browse bookmarks list, add or delete bookmarks
 */
public class BookmarkDialog
        extends Dialog
        implements AdapterView.OnItemClickListener, ValueCallback {
    private static final String TAG = "BookmarkDialog";
    private ListView listView;
    private int mode;
    private Context context;

    /**
     * Read by AddBookmarkClickListener; an empty or null value hides the add button and the url
     * label.
     */
    String url = "";
    private String baseUrl = "";
    /**
     * True only for the Cursor constructor; picks the adapter in loadBookmarks and the click
     * handling.
     */
    private boolean cursorMode = false;
    private Cursor cursor = null;
    /**
     * Passed to getBookmarks to choose which bookmark set is listed, and switches the label to the
     * Folder: form.
     */
    private boolean folderMode = false;
    /**
     * May be null; every use checks it first.
     */
    BookmarkListener listener;
    private LinearLayout panel;

    public BookmarkDialog(Context context, BookmarkListener listener, Cursor cursor) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.cursor = cursor;
        cursorMode = true;
        listView = null;
    }

    public BookmarkDialog(Context context, BookmarkListener listener, String baseUrl, String url) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.baseUrl = baseUrl;
        listView = null;
        cursorMode = false;
    }

    public BookmarkDialog(Context context, BookmarkListener listener, String baseUrl, String url, boolean folderMode) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.baseUrl = baseUrl;
        listView = null;
        cursorMode = false;
        this.folderMode = folderMode;
    }

    /**
     * Rebuilds the adapter from scratch on each call, which is how deliver refreshes the list
     * after a delete.
     */
    private void loadBookmarks() {

        if (!cursorMode) {
            AppSettings appSettings = AppSettings.getInstance();
            ArrayList<ServerInfo> bookmarks = appSettings.getBookmarks(folderMode);
            BookmarkAdapter adapter = new BookmarkAdapter(context, R.layout.bookmark_row, baseUrl, bookmarks);
            adapter.setListener(this);
            listView.setAdapter(adapter);
        } else {
            String[] from = new String[]{
                    "title",
                    "url"
            };

            // Fields on the UI to which we map
            int[] to = new int[]{android.R.id.text1, android.R.id.text2};

            // Create the adapter using the cursor pointing to the desired data
            // as well as the layout information
            ListAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_2,
                    cursor, from, to);

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void deliver(Object object) {
        // Exact class match, so subclasses of ServerInfo are ignored.
        if (object != null && object.getClass() == ServerInfo.class) {
            ServerInfo bookmark = (ServerInfo) object;
            AppSettings appSettings = AppSettings.getInstance();
            appSettings.deleteBookmark(bookmark.getRowId());
            loadBookmarks();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_bookmarks);
        setContentView(R.layout.bookmarks);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.emptyView));
        Button btn = (Button) findViewById(R.id.cancelButton);
        btn.setOnClickListener(new CancelClickListener(this));
        btn = (Button) findViewById(R.id.addBookmarkButton);
        if (!cursorMode) {
            btn.setOnClickListener(new AddBookmarkClickListener(this));
            TextView bookmarkUrl = (TextView) findViewById(R.id.bookmarkUrl);
            if (url != null && url.length() > 0) {
                if (!folderMode) {
                    String path = url.replace(baseUrl, "");
                    if (path.length() != 0) {
                        try {
                            path = UrlCodec.decode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // On this failure the undecoded path is still shown.
                            e.printStackTrace();
                        }
                        bookmarkUrl.setText("URL: " + path);
                    } else {
                        bookmarkUrl.setText(url);
                    }
                } else {
                    bookmarkUrl.setText("Folder: " + url);
                }
            } else {
                bookmarkUrl.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
            }
        } else {
            // Cursor mode offers no way to add, so the add panel and button are hidden.
            LinearLayout addPanel = (LinearLayout) findViewById(R.id.addURLPanel);
            addPanel.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }

        loadBookmarks();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!cursorMode) {
            ServerInfo si = (ServerInfo) listView.getAdapter().getItem(position);
            if (listener != null) {
                listener.onBookmarkSelected(si);
                // Without a listener the dialog stays open on a click.
                dismiss();
            }
        } else {
            // Any failure reading the row is swallowed; finally still dismisses, so a click in
            // cursor mode always closes the dialog.
            try {
                Cursor cur = (Cursor) listView.getAdapter().getItem(position);
                String title = cur.getString(cur.getColumnIndex("title"));
                String url_link = cur.getString(cur.getColumnIndex("url"));
                if (listener != null) {
                    // Only the url column is used to build the returned bookmark.
                    ServerInfo si = new ServerInfo(url_link);
                    listener.onBookmarkSelected(si);
                }
            } catch (Exception ignored) {
            } finally {
                dismiss();
            }
        }
    }
}
