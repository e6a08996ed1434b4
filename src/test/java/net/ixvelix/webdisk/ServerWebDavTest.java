/*
 * Tests the app's WebDAV server against the requests WebDAV clients send, with the app's own
 * browsing client, and with service lifecycle events. Each test writes files under the download
 * folder with write, starts the app through the shared base and then sends raw requests, checking
 * status codes, headers, XML bodies and the files left on disk. Later tests drive the server list
 * and RemoteBrowser screens, tap preferences in SettingsEdit and restart the service, checking the
 * port, the service's self-stop flag and the notification. The port-in-use test binds the port
 * itself first, so the server's bind fails and its error text can be compared.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.SettingsEdit;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.PropfindParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The on-device WebDAV server, started from the setting, driven by WebDAV clients. */
@RunWith(RobolectricTestRunner.class)
public class ServerWebDavTest extends ServerTestBase {

    /**
     * The body asks for an exclusive write lock with owner href "me"; the replies checked later
     * echo the owner back.
     */
    private static final String LOCKINFO = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
            + "<D:lockinfo xmlns:D=\"DAV:\">\n <D:lockscope><D:exclusive/></D:lockscope>\n"
            + " <D:locktype><D:write/></D:locktype>\n <D:owner><D:href>me</D:href></D:owner>\n</D:lockinfo>";

    /**
     * Parent folders are created first, so nested paths such as "a/x.txt" work.
     */
    private void write(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void settingOnServesTheDownloadFolderToWebDavClients() throws Exception {
        write("b.txt", "abc");
        write("a/x.txt", "x");
        // The dot file and the non-ASCII name test hiding and name encoding in the listing.
        write(".hidden", "h");
        write("Müller 日本.txt", "mü");
        startApp(true);
        assertEquals("WebDAV server is running", notification().tickerText.toString());

        Resp list = http("PROPFIND", "/", null, "Depth: 1");
        assertEquals(207, list.status);
        assertEquals("" + list.bytes.length, list.headers.get("content-length"));
        // (?s) lets "." cross line breaks. The pattern needs folder a to come before b.txt, a to
        // be marked as a collection, and b.txt's first property to be a length of 3.
        assertTrue(list.body, list.body.matches("(?s).*/a</D:href>.*<D:collection/>.*/b.txt</D:href>"
                + "\\s*<D:propstat>\\s*<D:prop>\\s*<D:getcontentlength>3<.*"));
        assertTrue(list.body, list.body.contains("/Müller 日本.txt</D:href>"));
        // The request path is the percent-encoded UTF-8 form of the same name, and the href in the
        // reply comes back unencoded.
        Resp named = http("PROPFIND", "/M%C3%BCller%20%E6%97%A5%E6%9C%AC.txt", null, "Depth: 0");
        assertTrue(named.body, named.body.contains("<D:href>/Müller 日本.txt</D:href>"));
        assertEquals("" + named.bytes.length, named.headers.get("content-length"));
        // Names starting with a dot are left out of the listing.
        assertFalse(list.body, list.body.contains("hidden"));

        Resp file = http("PROPFIND", "/b.txt", null, "Depth: 0");
        assertTrue(file.body, file.status == 207 && file.body.contains("<D:href>/b.txt</D:href>")
                && file.body.contains("<D:getcontentlength>3</D:getcontentlength>")
                && file.body.contains("<D:getcontenttype>text/plain</D:getcontenttype>"));
        Resp dir = http("PROPFIND", "/a", null, "Depth: 0");
        // A folder asked for without a trailing slash is reported with one.
        assertTrue(dir.body, dir.body.contains("<D:href>/a/</D:href>") && dir.body.contains("<D:collection/>"));
        assertTrue(http("PROPFIND", "/a/", null, "Depth: 1").body.contains("/a/x.txt</D:href>"));
        assertEquals(404, http("PROPFIND", "/nothing", null, "Depth: 1").status);

        Resp get = http("GET", "/b.txt", null);
        assertEquals("abc", get.body);
        assertEquals("WebDisk/Android/1.0", get.headers.get("server"));
        Resp head = http("HEAD", "/b.txt", null);
        assertEquals(200, head.status);
        assertEquals("3", head.headers.get("content-length"));
        // HEAD gives the file's length in the header but an empty body.
        assertEquals("", head.body);
        // Nothing outside the download folder is reachable.
        assertEquals(404, http("GET", "/../../../etc/hostname", null).status);
        assertEquals(404, http("PUT", "/../out.txt", "x").status);
        // The escape attempt must not have made a file next to the download folder.
        assertFalse(new File(root.getParentFile(), "out.txt").exists());
    }

    @Test
    public void clientsWriteFilesAndFolders() throws Exception {
        write("b.txt", "abc");
        startApp(true);
        assertEquals(201, http("PUT", "/p.txt", "hello").status);
        assertEquals("hello", read("p.txt"));
        // Chunked bodies, as streaming clients send them; the second waits for 100 Continue.
        assertEquals(201, http("PUT", "/c.txt", "5\r\nhello\r\n6;x=1\r\n world\r\n0\r\n\r\n",
                "Transfer-Encoding: chunked").status);
        assertEquals("hello world", read("c.txt"));
        // With Expect: 100-continue, http skips the interim reply and the final 201 is read.
        assertEquals(201, http("PUT", "/e.txt", "3\r\nabc\r\n0\r\n\r\n", "Transfer-Encoding: chunked",
                "Expect: 100-continue").status);
        assertEquals("abc", read("e.txt"));

        assertEquals(201, http("MKCOL", "/d", null).status);
        assertTrue(new File(root, "d").isDirectory());
        assertEquals(405, http("MKCOL", "/d", null).status);
        // 409 is returned because the parent folder /x does not exist.
        assertEquals(409, http("MKCOL", "/x/y", null).status);
        // MKCOL with a body is refused with 415 and creates nothing.
        assertEquals(415, http("MKCOL", "/z", "<x/>").status);
        assertFalse(new File(root, "z").exists());

        // The destination can be an absolute URL, and %20 is decoded, so the file lands as "m
        // v.txt".
        assertEquals(201, http("MOVE", "/p.txt", null, "Destination: http://127.0.0.1:" + port + "/d/m%20v.txt").status);
        assertFalse(new File(root, "p.txt").exists());
        assertEquals("hello", read("d/m v.txt"));
        // A bare path is also accepted as destination; COPY keeps the source file.
        assertEquals(201, http("COPY", "/b.txt", null, "Destination: /d/k.txt").status);
        assertEquals("abc", read("d/k.txt"));
        assertEquals("abc", read("b.txt"));
        // Neither overwrites an existing destination.
        assertEquals(412, http("COPY", "/c.txt", null, "Destination: /b.txt").status);
        assertEquals(412, http("MOVE", "/c.txt", null, "Destination: /b.txt").status);
        assertEquals("abc", read("b.txt"));

        assertEquals(204, http("DELETE", "/c.txt", null).status);
        assertFalse(new File(root, "c.txt").exists());
        // A second delete of the same name gives 404.
        assertEquals(404, http("DELETE", "/c.txt", null).status);
    }

    @Test
    public void locksOptionsAndRefusedMethods() throws Exception {
        write("l.txt", "abc");
        write("m.txt", "m");
        startApp(true);
        Resp lock = http("LOCK", "/l.txt", LOCKINFO, "Depth: 0");
        assertEquals(200, lock.status);
        String token = lock.headers.get("lock-token");
        // The header wraps the token in angle brackets; stripping the first and last characters
        // gives the bare token that the XML body contains.
        assertTrue(token, token.startsWith("<opaquelocktoken:") && lock.body.contains(token.substring(1, token.length() - 1)));
        // The reply writes lock elements without a namespace prefix and with a space before the
        // self-closing slash.
        assertTrue(lock.body, lock.body.contains("<owner><href>me</href></owner>") && lock.body.contains("<write />"));
        assertEquals(423, http("LOCK", "/l.txt", LOCKINFO, "Depth: 0").status);
        // lock names are StringUtil.md5Hex, blank for every path: one lock at a time
        assertEquals(423, http("LOCK", "/m.txt", LOCKINFO, "Depth: 0").status);
        assertEquals(204, http("UNLOCK", "/l.txt", null, "Lock-Token: " + token).status);
        // After UNLOCK with its token, the same file can be locked again.
        assertEquals(200, http("LOCK", "/l.txt", LOCKINFO, "Depth: 0").status);
        assertEquals(204, http("UNLOCK", "/l.txt", null, "Lock-Token: " + token).status);
        assertEquals(404, http("UNLOCK", "/none.txt", null).status);
        // A lock on a name not yet there reserves it without making a file; the file put next
        // can then be unlocked.
        Resp reserve = http("LOCK", "/new.txt", LOCKINFO, "Depth: 0");
        assertTrue(reserve.status == 201 && reserve.headers.containsKey("lock-token"));
        assertFalse(new File(root, "new.txt").exists());
        assertEquals(201, http("PUT", "/new.txt", "n").status);
        assertEquals(204, http("UNLOCK", "/new.txt", null).status);

        // The checks below fix both the order of the Allow list and the DAV compliance classes.
        Resp options = http("OPTIONS", "/", null);
        assertEquals(200, options.status);
        assertEquals("OPTIONS, LOCK, COPY, UNLOCK, PUT, MOVE, MKCOL, DELETE, GET, PROPFIND", options.headers.get("allow"));
        assertEquals("1, 2", options.headers.get("dav"));
        assertEquals(405, http("PROPPATCH", "/l.txt", "<D:propertyupdate xmlns:D=\"DAV:\"/>").status);
        // An unknown method gets 404, while a known but unsupported one such as PROPPATCH gets
        // 405.
        assertEquals(404, http("SEARCH", "/", null).status);
    }

    @Test
    public void namesWithAnAmpersandListForClients() throws Exception {
        write("Tom & Jerry.txt", "tj");
        startApp(true);
        // The reply is parsed by the app's own client parser, so the ampersand must survive
        // escaping into XML and back as "Tom & Jerry.txt".
        List items = new PropfindParser().parseItems(http("PROPFIND", "/", null, "Depth: 1").body,
                "http://127.0.0.1:" + port + "/");
        assertEquals(1, items.size());
        assertEquals("Tom & Jerry.txt", ((FSItem) items.get(0)).getName());
    }

    @Test
    public void depthInfinityAndLockWithoutBodyGetAReply() throws Exception {
        write("b.txt", "abc");
        startApp(true);
        assertEquals(207, http("PROPFIND", "/", null, "Depth: infinity").status);
        // A LOCK with no body still gets a 200 reply.
        assertEquals(200, http("LOCK", "/b.txt", null, "Depth: 0").status);
        assertEquals(204, http("UNLOCK", "/b.txt", null).status);
    }

    @Test
    public void lockBodyThatDeclaresItsNamespaceOnEachElement() throws Exception {
        write("l.txt", "abc");
        startApp(true);
        // Every element declares DAV: as the default namespace itself instead of using a prefix,
        // and the reply still shows the owner and an exclusive scope.
        Resp lock = http("LOCK", "/l.txt", "<lockinfo xmlns=\"DAV:\"><lockscope xmlns=\"DAV:\"><exclusive/></lockscope>"
                + "<locktype xmlns=\"DAV:\"><write/></locktype><owner xmlns=\"DAV:\"><href xmlns=\"DAV:\">me</href></owner></lockinfo>",
                "Depth: 0");
        assertEquals(200, lock.status);
        assertTrue(lock.body, lock.body.contains("<owner><href>me</href></owner>") && lock.body.contains("<exclusive />"));
        assertEquals(204, http("UNLOCK", "/l.txt", null, "Lock-Token: " + lock.headers.get("lock-token")).status);
    }

    @Test
    public void appOwnClientBrowsesTheServer() throws Exception {
        Site site = new Site();
        site.setCommonName("Phone");
        // The site points at the app's own server on the test port, so browsing it goes over real
        // HTTP.
        site.setRootUri("http://127.0.0.1:" + port + "/");
        AppSettings.getInstance().addServer(site);
        write("b.txt", "abc");
        write("a/x y.txt", "x");
        startApp(true);
        ListView servers = nav.get().getListView();
        // The server list fills in asynchronously, so the click waits until it has the single
        // site.
        waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() == 1);
        shadowOf(servers).performItemClick(0);
        Intent open = shadowOf(nav.get()).getNextStartedActivity();
        // Clicking the site starts RemoteBrowser, which is built from that intent and loads the
        // root listing.
        RemoteBrowser browser = Robolectric.buildActivity(RemoteBrowser.class, open).setup().get();
        waitFor(() -> browser.getListAdapter() != null && browser.getListAdapter().getCount() == 2);
        // The folder is listed before the file, and both come back in order.
        assertEquals(List.of("a", "b.txt"), names(browser.getListAdapter()));
        assertTrue(((FSItem) browser.getListAdapter().getItem(0)).isDirectory());

        // List position 0 is the search header.
        shadowOf(browser.getListView()).performItemClick(browser.getListView().getHeaderViewsCount());
        waitFor(() -> "a".contentEquals(browser.getTitle()));
        // A subfolder listing starts with the ".." entry, and the space in "x y.txt" comes back
        // decoded.
        assertEquals(List.of("..", "x y.txt"), names(browser.getListAdapter()));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FSItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    private SettingsEdit openSettings() {
        // Pausing WebDAVNav after the menu click mirrors the app leaving the front; the started
        // intent must target SettingsEdit.
        shadowOf(nav.get()).clickMenuItem(R.id.mnuSettings);
        nav.pause();
        Intent intent = shadowOf(nav.get()).getNextStartedActivity();
        assertEquals(SettingsEdit.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsEdit.class, intent).setup().get();
    }

    /** Clicks the settings row of the preference, as the user taps it. */
    private static void tap(SettingsEdit settings, String key) {
        // The decor view is laid out first, so the preference list has rows that can be clicked.
        layout(settings.getWindow().getDecorView());
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference pref = screen.findPreference(key);
        int pos = 0;
        // The row is found by identity in the root adapter, so the clicked position matches what
        // the user would tap.
        while (screen.getRootAdapter().getItem(pos) != pref) {
            pos++;
        }
        shadowOf(settings.getListView()).performItemClick(pos);
    }

    @Test
    public void serverChangedBroadcastStopsTheServiceOnlyWhenSwitchedOff() throws Exception {
        startApp(true);
        SettingsEdit settings = openSettings();
        // Another setting's change makes SettingsEdit broadcast SERVER_ON_CHANGED 250 ms later;
        // while the server is on, it keeps running.
        tap(settings, "single_download_folder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The port still answers and the service has not stopped itself.
        assertTrue(http("OPTIONS", "/", null).status == 200 && !shadowOf(service.get()).isStoppedBySelf());

        // The first tap switches the server setting off; the second makes SettingsEdit send the
        // broadcast, which now stops the service, closes the port and removes the notification.
        tap(settings, "wevdavdav_on");
        tap(settings, "single_download_folder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitForPort(port, false);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification());
    }

    @Test
    public void destroyingTheServiceStopsTheServer() throws Exception {
        startApp(true);
        // Destroying the service alone must close the listening port.
        service.destroy();
        waitForPort(port, false);
    }

    @Test
    public void portInUseIsShownInSettingsAndTheNextStartServes() throws Exception {
        String message;
        // Holding the port makes the server's bind fail; the nested bind shows the port really is
        // taken and records the exact localized error text.
        try (ServerSocket taken = new ServerSocket(port)) {
            try (ServerSocket again = new ServerSocket(port)) {
                throw new AssertionError("port not taken");
            } catch (IOException e) {
                message = e.getLocalizedMessage();
            }
            // startApp does not wait for the port here, since the bind is meant to fail;
            // runRestart then runs that failed build while settings are open.
            startApp(false);
            openSettings();
            runRestart();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            // The failed start leaves no running notification.
            assertNull(notification());
        }
        // With the port released, resuming WebDAVNav sends a new start command, and its restart
        // binds and brings the notification back.
        resumeNav();
        waitForPort(port, true);
        assertNotNull(notification());
    }

    @Test
    public void eachStartCommandRestartsWithTheCurrentPort() throws Exception {
        write("b.txt", "abc");
        startApp(true);
        int old = port;
        // The new port is stored before WebDAVNav pauses and resumes, so the next start command
        // reads it.
        port = freePort();
        setting("server_port", "" + port);
        nav.pause();
        resumeNav();
        waitForPort(port, true);
        // The server moves: the new port opens and the old one closes, and requests on the new
        // port are served.
        waitForPort(old, false);
        assertEquals("WebDisk/Android/1.0", http("HEAD", "/b.txt", null).headers.get("server"));
        assertNotNull(notification());
    }
}
