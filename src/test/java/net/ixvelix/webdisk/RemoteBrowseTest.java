/*
 * Drives RemoteBrowser against the peer to check listing, sorting, folder navigation, error
 * dialogs, redirect following and which screen each file type reaches. Each test lays files on the
 * peer's disk, calls open, then acts through the base helpers and checks names(), the intents the
 * browser starts, or its dialogs. Steps that reload the listing run inside relisted, so assertions
 * read the new adapter rather than the old one. Preferences are written before open so they are
 * stored before the browser starts.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ixvelix.webdisk.Activities.DOCViewActivity;
import net.ixvelix.webdisk.Activities.GenericViewActivity;
import net.ixvelix.webdisk.Activities.MapViewActivity;
import net.ixvelix.webdisk.Activities.MediaBrowser;
import net.ixvelix.webdisk.Activities.ePubViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browse a remote folder, open a remote file by its type. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseTest extends RemoteBrowseBase {

    /**
     * Sizes and times differ so each sort gives its own order: sizes are b.txt 3, c.jpg 1 and d.md
     * 7 bytes; times rise from b.txt to d.md to c.jpg.
     */
    private void tree() throws Exception {
        put("a/in.txt", "inner");
        put("b.txt", "abc").setLastModified(1600000000000L);
        put("c.jpg", "j").setLastModified(1700000000000L);
        put("d.md", "# hello").setLastModified(1650000000000L);
    }

    private void menu(int id) throws Exception {
        // Sort and refresh both reload the listing, so the click is wrapped in relisted.
        relisted(() -> shadowOf(browser).clickMenuItem(id));
    }

    private static void pref(String key) {
        // commit writes synchronously, so the flag is stored before the activity is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
    }

    @Test
    public void listsSortsAndWalksFolders() throws Exception {
        tree();
        pref("back_previous_folder");
        open();
        // The folder comes before the files even under name sort.
        assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md"), names());
        assertTrue(item("a").isDirectory());
        // Size is the byte count of "abc".
        assertEquals(3.0, item("b.txt").getSize(), 0);
        // Layout first so the list creates row views whose texts can be collected.
        layout(browser.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        collectTexts(browser.getListView(), texts);
        // The expected text uses the pattern MM/dd/yyyy HH:mm in the default time zone, the form a
        // row shows b.txt's modification time in.
        assertTrue(texts.contains(new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date(1600000000000L))));

        menu(R.id.mnuSortByFileSize);
        // Folder first, then by size: c.jpg 1, b.txt 3, d.md 7.
        assertEquals(Arrays.asList("a", "c.jpg", "b.txt", "d.md"), names());
        assertEquals(browser.getString(R.string.menu_sort_by_filesize), ShadowToast.getTextOfLatestToast());
        menu(R.id.mnuSortByDate);
        // Oldest first: b.txt, then d.md, then c.jpg.
        assertEquals(Arrays.asList("a", "b.txt", "d.md", "c.jpg"), names());
        menu(R.id.mnuSortByFilename);
        remote("PUT", "e.txt", "new");
        menu(R.id.mnuRefresh);
        assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md", "e.txt"), names());

        relisted(() -> click("a"));
        assertEquals("a", browser.getTitle().toString());
        // Inside a folder the first row is "..".
        assertEquals(Arrays.asList("..", "in.txt"), names());
        // with "back to the parent folder" set, back takes the ".." row; at the root it leaves
        relisted(() -> browser.onBackPressed());
        // The root listing is back, shown by "a" as its first row, and the screen stays open.
        assertEquals("a", names().get(0));
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aFolderThatIsGoneShowsTheErrorAndTheLastFolderStays() throws Exception {
        tree();
        put("z/y.txt", "y");
        open();
        // The folder disappears after the listing, so the row the browser still shows points at
        // nothing.
        remote("DELETE", "a/", null);
        click("a");
        // The server's 404 reaches the user as this exact dialog text.
        ok("Unknown error:404");
        menu(R.id.mnuRefresh);
        // After refresh the gone folder is dropped and z takes its place ahead of the files.
        assertEquals(Arrays.asList("z", "b.txt", "c.jpg", "d.md"), names());
        relisted(() -> click("z"));
        browser.onBackPressed(); // unless set otherwise, back leaves the screen
        assertTrue(browser.isFinishing());
    }

    @Test
    public void followsARedirectAndKeepsTheNewAddress() throws Exception {
        tree();
        // Port 0 lets the system pick a free port; every path gets a 301 to the peer's root.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", peer.url());
            // Length -1 sends the headers with no body.
            ex.sendResponseHeaders(301, -1);
            ex.close();
        });
        moved.start();
        try {
            open("http://127.0.0.1:" + moved.getAddress().getPort() + "/", WebDavPeer.USER, WebDavPeer.PASSWORD);
            waitListed();
            assertEquals(Arrays.asList("a", "b.txt", "c.jpg", "d.md"), names());
            // The stored site now holds the address the redirect led to, not the one the row was
            // made with.
            assertEquals(peer.url(), site.getUrl());
            relisted(() -> click("a"));
            // Items in subfolders are built on the new address as well.
            assertEquals(peer.url() + "a/in.txt", item("in.txt").getDavUri());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            moved.stop(0);
        }
    }

    /**
     * The file must sit at the peer's root, since the expected remote address is peer.url() plus
     * the name.
     */
    private Intent viewer(String name, Class<?> screen) {
        click(name);
        Intent i = shadowOf(browser).getNextStartedActivity();
        assertEquals(name, screen.getName(), i.getComponent().getClassName());
        // MediaBrowser takes the remote address from "mediaPath", every other viewer here from
        // "url".
        assertEquals(peer.url() + name, i.getStringExtra(screen == MediaBrowser.class ? "mediaPath" : "url"));
        return i;
    }

    /** Waits for the app the downloaded file is handed to, checks the local copy, returns the MIME type. */
    private String handedOver(String name, String text) throws Exception {
        // The download finishes later, so the test polls before it takes the intent.
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent view = shadowOf(browser).getNextStartedActivity();
        // The copy is expected in the server's local folder under the same name.
        File local = new File(site.getLocalPath(false), name);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals(text, read(local));
        return view.getType();
    }

    @Test
    public void eachFileTypeReachesItsViewer() throws Exception {
        for (String f : "t.txt s.java c.csv h.html i.png p.pdf e.epub d.docx o.odt g.gpx a.mp3 v.mp4 x.bin".split(" ")) {
            put(f, "data of " + f);
        }
        put("m.md", "# Title");
        open();
        // Each default is the opposite of the expected value, so a missing extra fails too: t.txt
        // with no "syntax" extra would read true and fail assertFalse.
        assertFalse(viewer("t.txt", GenericViewActivity.class).getBooleanExtra("syntax", true));
        assertTrue(viewer("s.java", GenericViewActivity.class).getBooleanExtra("syntax", false));
        Intent csv = viewer("c.csv", GenericViewActivity.class);
        // A CSV file must reach the text viewer with both syntax highlighting and markdown off.
        assertFalse(csv.getBooleanExtra("syntax", true) || csv.getBooleanExtra("markdown", true));
        assertFalse(viewer("h.html", GenericViewActivity.class).getBooleanExtra("image", true));
        assertTrue(viewer("i.png", GenericViewActivity.class).getBooleanExtra("image", false));
        assertFalse(viewer("p.pdf", GenericViewActivity.class).getBooleanExtra("image", true));
        viewer("e.epub", ePubViewActivity.class);
        viewer("d.docx", DOCViewActivity.class);
        viewer("o.odt", DOCViewActivity.class);
        viewer("g.gpx", MapViewActivity.class);
        // Media viewers receive the server's credentials as extras.
        assertEquals(WebDavPeer.PASSWORD, viewer("a.mp3", MediaBrowser.class).getStringExtra("password"));
        assertEquals(WebDavPeer.USER, viewer("v.mp4", MediaBrowser.class).getStringExtra("username"));
        Intent md = viewer("m.md", GenericViewActivity.class);
        assertTrue(md.getBooleanExtra("markdown", false));
        // the viewer screen fetches the remote file and shows it
        WebView web = find(Robolectric.buildActivity(GenericViewActivity.class, md).setup().get()
                .getWindow().getDecorView(), WebView.class);
        // The markdown is fetched and rendered to HTML before it is loaded, so the test polls for
        // the WebView's data.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Title</h1>"));
        // any other type is downloaded into the server's download folder and handed to other apps
        click("x.bin");
        assertEquals("application/octet-stream", handedOver("x.bin", "data of x.bin"));
    }

    @Test
    public void pdfGoesToAnotherAppWhenTheBuiltInViewerIsOff() throws Exception {
        put("p.pdf", "%PDF-1.4");
        // With this flag a PDF skips GenericViewActivity and takes the download and hand-over
        // path, typed as application/pdf.
        pref("disable_builtin_pdf_viewer");
        open();
        click("p.pdf");
        assertEquals("application/pdf", handedOver("p.pdf", "%PDF-1.4"));
    }
}
