package net.ixvelix.webdisk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared setup of the RemoteBrowse tests: a WebDAV peer, a server row for it, and RemoteBrowser
 * opened the way the app opens it (WebDAVNav row click, then the intent it starts).
 */
public abstract class RemoteBrowseBase extends AppTest {
    protected WebDavPeer peer;
    protected Site site;
    protected RemoteBrowser browser;
    protected ActivityController<RemoteBrowser> controller;

    @Before
    public void startPeer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        peer = new WebDavPeer();
    }

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.close();
        }
    }

    protected File put(String path, String text) throws Exception {
        File f = peer.file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Puts a file through the peer's WebDAV (rclone keeps a listing cache, so files written to disk
     * after a listing stay unseen for a while). */
    protected void putRemote(String path, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(peer.url() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (WebDavPeer.USER + ":" + WebDavPeer.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        c.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() / 100 != 2) {
            throw new IllegalStateException("PUT " + path + ": " + c.getResponseCode());
        }
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Adds a server row and opens it from WebDAVNav; returns the intent WebDAVNav started. */
    protected Intent connect(String url, String user, String password) throws Exception {
        site = new Site();
        site.setCommonName("peer");
        site.setRootUri(url);
        site.setUsername(user);
        site.setPassword(password);
        AppSettings.getInstance().addServer(site);
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        site = AppSettings.getInstance().getCurrentServer();
        return shadowOf(nav).getNextStartedActivity();
    }

    /** Opens the peer's root with the right credentials and waits for the first listing. */
    protected RemoteBrowser open() throws Exception {
        return open(peer.url(), WebDavPeer.USER, WebDavPeer.PASSWORD);
    }

    protected RemoteBrowser open(String url, String user, String password) throws Exception {
        Intent intent = connect(url, user, password);
        controller = Robolectric.buildActivity(RemoteBrowser.class, intent).setup();
        browser = controller.get();
        return browser;
    }

    protected void waitListed() throws Exception {
        waitFor(() -> browser.getListView().getAdapter() != null
                && browser.getListView().getAdapter().getCount() > 0);
    }

    /** Waits for a new listing (a new adapter) after an action. */
    protected void relisted(Runnable action) throws Exception {
        ListAdapter before = browser.getListAdapter();
        action.run();
        waitFor(() -> browser.getListAdapter() != before && browser.getListAdapter() != null);
    }

    /** Names of the listed rows (the header row is left out). */
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter a = browser.getListView().getAdapter();
        for (int i = 1; i < a.getCount(); i++) {
            names.add(((FSItem) a.getItem(i)).getName());
        }
        return names;
    }

    /** List position (header at 0) of the row with this name. */
    protected int position(String name) {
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
        int pos = position(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown AlertDialog with this message. */
    protected static AlertDialog alertSaying(String message) throws Exception {
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(alert()).getMessage())));
        return alert();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
