/*
 * Gives the RemoteBrowse tests a WebDAV peer that is started before and closed after each test, a
 * server row pointing at it, and a RemoteBrowser built from the intent WebDAVNav starts when that
 * row is tapped. Tests first place files with put or remote, then call open, and then read and
 * drive the listing through names, position, item, click and longPress. Those helpers share one
 * rule: adapter position 0 is a header, so a name's list position is its index in names plus one.
 * The dialog helpers poll the latest AlertDialog until it shows an expected message, then press
 * one of its buttons.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared setup of the RemoteBrowse tests: a WebDAV peer, a server row for it, and RemoteBrowser
 * opened as the app opens it (WebDAVNav row click, then the intent it starts).
 */
public abstract class RemoteBrowseBase extends AppTest {
    protected WebDavPeer peer;
    protected Site site;
    protected RemoteBrowser browser;

    @Before
    public void startPeer() throws Exception {
        // Storage is marked mounted before every test so downloads can run; a transfer test
        // switches it to unmounted later to reach the no-storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        peer = new WebDavPeer();
    }

    @After
    public void stopPeer() {
        peer.close();
    }

    /**
     * Writes straight into the peer's disk folder with no HTTP request, creating missing parents,
     * and returns the file so a caller can set its modification time before the listing is read.
     */
    protected File put(String path, String text) throws Exception {
        File f = peer.file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A request to the peer past the app (rclone caches listings: disk changes show up late). */
    protected void remote(String method, String path, String text) throws Exception {
        // path is appended to peer.url() unchanged, so it must be relative with no leading slash,
        // as in "e.txt" or "a/".
        HttpURLConnection c = (HttpURLConnection) new URL(peer.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (WebDavPeer.USER + ":" + WebDavPeer.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        // A null text sends no body, as for DELETE; otherwise the text is the request body, which
        // for PUT becomes the file's content.
        if (text != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        }
        // Integer division by 100 keeps only the status class, so any 2xx passes: 201 / 100 and
        // 204 / 100 are both 2.
        assertTrue(method + " " + path, c.getResponseCode() / 100 == 2);
    }

    /** Adds a server row, opens it from WebDAVNav and starts RemoteBrowser with the intent it sent. */
    protected void open(String url, String user, String password) throws Exception {
        site = new Site();
        site.setCommonName("peer");
        site.setRootUri(url);
        site.setUsername(user);
        site.setPassword(password);
        // The site must be in AppSettings before WebDAVNav is built, because the nav list is
        // filled from the stored servers.
        AppSettings.getInstance().addServer(site);
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 0 is clicked, whichever server is listed first.
        shadowOf(list).performItemClick(0);
        // Re-read after the click, so later checks see the server as the app holds it, for example
        // its URL after a redirect.
        site = AppSettings.getInstance().getCurrentServer();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        // RemoteBrowser receives exactly the intent WebDAVNav started, not one built by the test.
        browser = Robolectric.buildActivity(RemoteBrowser.class, intent).setup().get();
    }

    protected void open() throws Exception {
        open(peer.url(), WebDavPeer.USER, WebDavPeer.PASSWORD);
        waitListed();
    }

    protected void waitListed() throws Exception {
        // Only the adapter's presence is checked, not its row count.
        waitFor(() -> browser.getListView().getAdapter() != null);
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step and waits for the listing it brings. */
    protected void relisted(Step step) throws Exception {
        // The wait compares adapters by identity, so it succeeds only once the step makes the
        // browser install a new adapter object.
        ListAdapter before = browser.getListAdapter();
        step.run();
        waitFor(() -> browser.getListAdapter() != before && browser.getListAdapter() != null);
    }

    /** Names of the listed rows; list positions are one more (the header row is at 0). */
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter a = browser.getListView().getAdapter();
        // Starting at 1 skips the header row: an adapter of count 5 gives four names.
        for (int i = 1; i < a.getCount(); i++) {
            names.add(((FSItem) a.getItem(i)).getName());
        }
        return names;
    }

    protected int position(String name) {
        // An unlisted name gives indexOf -1, so the result is 0, the header row.
        return names().indexOf(name) + 1;
    }

    protected FSItem item(String name) {
        return (FSItem) browser.getListView().getAdapter().getItem(position(name));
    }

    protected void click(String name) {
        shadowOf(browser.getListView()).performItemClick(position(name));
    }

    /** Long-presses a row and picks an item of the popup menu it shows. */
    protected void longPress(String name, int itemId) {
        ListView list = browser.getListView();
        // The long-click listener is called directly with a null view and position as the id, so
        // the popup is raised without a row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(name), 0);
        // performIdentifierAction is true only when the popup holds an item with this id, so a
        // missing action fails here.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0));
    }

    protected static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is not an AlertDialog.
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    protected static AlertDialog alertSaying(String message) throws Exception {
        // String.valueOf turns a null message into "null" rather than throwing, so the wait keeps
        // polling until the expected text shows.
        waitFor(() -> alert() != null && alert().isShowing()
                && message.equals(String.valueOf(shadowOf(alert()).getMessage())));
        return alert();
    }

    protected static void press(String message, int button) throws Exception {
        alertSaying(message).getButton(button).performClick();
    }

    protected static void ok(String message) throws Exception {
        press(message, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that checks v itself first, then its children in order; returns null when
     * no view of that type exists.
     */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
