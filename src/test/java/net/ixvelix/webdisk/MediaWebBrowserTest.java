/*
 * Checks WebBrowser, opened from the local browser's menu. It covers loading from the address bar
 * with the Go button or Enter, the back and forward buttons, the default page for an empty
 * address, and a bookmarks dialog fed from a content provider. It also covers saving a link's
 * target from a long press. Robolectric's WebView shadow loads nothing, so history entries and hit
 * test results are set on it by hand. Bookmarks is a small in-memory provider registered under the
 * "browser" authority during the first test.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.WebBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.views.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web browser. */
@RunWith(RobolectricTestRunner.class)
public class MediaWebBrowserTest extends MediaSupport {

    /** The system browser's bookmarks: a table with bookmark flags and visit counts. */
    public static class Bookmarks extends ContentProvider {
        /**
         * In-memory database from SQLiteDatabase.create(null), so each provider instance starts
         * with the same three rows and nothing survives between tests.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table bookmarks (_id integer primary key, title text, url text, bookmark int, visits int)");
            // Each row is title, bookmark flag, visits: Seldom and Often are bookmarks, Visited is
            // not; the test expects 2 entries with Often first, so the browser's query must leave
            // out the row whose flag is 0.
            Object[][] rows = {{"Seldom", 1, 1}, {"Visited", 0, 9}, {"Often", 1, 5}};
            for (Object[] r : rows) {
                ContentValues v = new ContentValues();
                v.put("title", (String) r[0]);
                v.put("url", "http://127.0.0.1:9/" + ((String) r[0]).toLowerCase());
                v.put("bookmark", (Integer) r[1]);
                v.put("visits", (Integer) r[2]);
                db.insert("bookmarks", null, v);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Hands the caller's projection, selection, arguments and sort order straight to the
            // table, so filtering and ordering come from the browser's own query; groupBy and
            // having stay null.
            return db.query("bookmarks", columns, where, args, null, null, order);
        }

        /**
         * The rest of the provider contract is not used here and does nothing.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String w, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
    }

    @Test
    public void addressBarHistoryAndBookmarks() throws Exception {
        LocalBrowser local = openLocal(storageDir("web"));
        menu(local, R.id.mnuBrowser);
        WebBrowser web = start(local, WebBrowser.class).get();
        CustomWebView page = web.findViewById(R.id.WebView);
        ShadowWebView shadow = shadowOf((WebView) page);
        EditText address = web.findViewById(R.id.webAddress);
        // Fires the WebViewClient callbacks of a successful page load once before the address bar
        // is used.
        shadow.performSuccessfulPageLoadClientCallbacks();

        address.setText("127.0.0.1:9/one");
        web.findViewById(R.id.goButton).performClick();
        assertEquals("http://127.0.0.1:9/one", shadow.getLastLoadedUrl());
        // The shadow keeps no history of its own loads, so each loaded URL is pushed by hand to
        // give back and forward something to move through.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        address.setText("http://127.0.0.1:9/two");
        // Enter on the address field loads the page the same way as the Go button.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1:9/two", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        // the page has loaded: back is possible, forward not
        waitFor(() -> web.findViewById(R.id.tool_back).isEnabled());
        // With two entries and the position on the last, back goes to one and forward returns to
        // two; a second forward stays on two because nothing follows it.
        assertFalse(web.findViewById(R.id.tool_forward).isEnabled());
        web.findViewById(R.id.tool_back).performClick();
        assertEquals("http://127.0.0.1:9/one", page.getUrl());
        web.findViewById(R.id.tool_forward).performClick();
        assertEquals("http://127.0.0.1:9/two", page.getUrl());
        web.findViewById(R.id.tool_forward).performClick();
        assertEquals("http://127.0.0.1:9/two", page.getUrl());
        // an empty address goes to the default page
        address.setText("");
        // An empty address loads the default page.
        web.findViewById(R.id.goButton).performClick();
        assertEquals("http://google.com", shadow.getLastLoadedUrl());

        // Registering Bookmarks under the "browser" authority means the app's query there reaches
        // this provider.
        Robolectric.setupContentProvider(Bookmarks.class, "browser");
        menu(web, R.id.mnuBookmarks);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row loads its URL and closes the dialog.
        shadowOf(list).performItemClick(0);
        assertEquals("http://127.0.0.1:9/often", shadow.getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressOnALinkSavesItsTargetIntoTheFolder() throws Exception {
        peer = new WebDavPeer();
        write(peer.file("docs/b.txt"), "linked file");
        RemoteBrowser remote = openPeer();
        menu(remote, R.id.mnuLocalStorage);
        LocalBrowser local = start(remote, LocalBrowser.class).get();
        menu(local, R.id.mnuBrowser);
        WebBrowser web = start(local, WebBrowser.class).get();
        CustomWebView page = web.findViewById(R.id.WebView);

        // The WebView will report an anchor whose target is docs/b.txt on the peer, as a long
        // press on that link would.
        shadowOf((WebView) page).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, peer.url() + "docs/b.txt"));
        // the long press as the WebView hands it on to the view system
        assertTrue(page.showContextMenu());
        // Item 0 of the dialog saves the link's target; the file lands in the current server's
        // local folder under its last path segment, b.txt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File saved = new File(AppSettings.getInstance().getCurrentServer().getLocalPath(true), "b.txt");
        waitFor(saved::exists);
        // The saved content must match what the peer served, so the whole file was fetched and not
        // just created.
        assertEquals("linked file", new String(Files.readAllBytes(saved.toPath())));
    }
}
