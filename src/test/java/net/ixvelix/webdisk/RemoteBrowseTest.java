package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ixvelix.webdisk.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13: browsing a remote folder in RemoteBrowser. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseTest extends RemoteBrowseBase {

    private void tree() throws Exception {
        put("a/in.txt", "inner");
        put("b.txt", "abc").setLastModified(1600000000000L);
        put("c.jpg", "j").setLastModified(1700000000000L);
        put("d.md", "# hello").setLastModified(1650000000000L);
    }

    @Test
    public void listsSortsAndWalksFolders() throws Exception {
        tree();
        open();
        waitListed();
        assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md"), names());
        assertTrue(item("a").isDirectory());
        assertEquals(3.0, item("b.txt").getSize(), 0);
        assertEquals(1600000000000L, item("b.txt").getModifiedDate().getTime());
        layout(browser.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        collectTexts(browser.getListView(), texts);
        assertTrue(texts.toString(), texts.contains(
                new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date(1600000000000L))));

        relisted(() -> shadowOf(browser).clickMenuItem(R.id.mnuSortByFileSize));
        assertEquals(Arrays.asList("a", "c.jpg", "b.txt", "d.md"), names());
        assertEquals(browser.getString(R.string.menu_sort_by_filesize), ShadowToast.getTextOfLatestToast());
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.mnuSortByDate));
        assertEquals(Arrays.asList("a", "b.txt", "d.md", "c.jpg"), names());
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.mnuSortByFilename));
        assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md"), names());

        putRemote("e.txt", "new");
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.mnuRefresh));
        assertTrue(names().contains("e.txt"));

        relisted(() -> click("a"));
        assertEquals("a", browser.getTitle().toString());
        assertEquals(Arrays.asList("..", "in.txt"), names());
        relisted(() -> click(".."));
        assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md", "e.txt"), names());
    }

    @Test
    public void backGoesToTheParentOnlyWhenSet() throws Exception {
        tree();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("back_previous_folder", true).commit();
        open();
        waitListed();
        relisted(() -> click("a"));
        relisted(() -> browser.onBackPressed());
        assertEquals("a", names().get(0));
        assertFalse(browser.isFinishing());
        // at the root there is no ".." row: back leaves the screen
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backLeavesTheScreenByDefault() throws Exception {
        tree();
        open();
        waitListed();
        relisted(() -> click("a"));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void followsARedirectAndKeepsTheNewAddress() throws Exception {
        tree();
        HttpServer old = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        old.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", peer.url());
            ex.sendResponseHeaders(301, -1);
            ex.close();
        });
        old.start();
        try {
            open("http://127.0.0.1:" + old.getAddress().getPort() + "/", WebDavPeer.USER, WebDavPeer.PASSWORD);
            waitListed();
            assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md"), names());
            assertEquals(peer.url(), AppSettings.getInstance().getCurrentServer().getUrl());
            relisted(() -> click("a"));
            assertEquals(peer.url() + "a/", item("in.txt").getDavUri().replace("in.txt", ""));
        } finally {
            old.stop(0);
        }
    }
}
