/*
 * Drives the main server list through Robolectric. Sites are stored directly through AppSettings,
 * then WebDAVNav is started and laid out, and taps, long presses, drags, swipes and menu items are
 * sent to its views. Activities that it starts are taken off the shadow application's queue. Where
 * the flow goes on, they are built from those intents, so ServerEdit and RemoteBrowser work on the
 * same stored settings. Some tests reach outside the JVM: a local WebDAV peer, UDP sockets on
 * loopback for Wake-on-LAN, and an ARP entry set with iproute2. MainSettingsTest reuses the static
 * helpers.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.ServerEdit;
import net.ixvelix.webdisk.dialogs.PinDialog;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The main screen (WebDAVNav): the server list and what its rows, menus and gestures start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    /**
     * Runs every task queued on the main looper, so posted UI work is finished before the next
     * assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes keys and values in pairs and writes them to the default preferences. A Boolean value
     * is stored as a boolean; any other value is cast to String, so a number must be given as
     * text. commit writes synchronously, so an activity started next reads the new values.
     */
    static void prefs(Object... kv) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) {
                e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                e.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        e.commit();
    }

    /**
     * The sort order is the current count plus one, so each new site goes to the end of the list.
     * The row id that addServer returns is stored on the Site, so a test can pass it as the "_id"
     * extra or update the site later.
     */
    static Site addSite(String name, String url, String user) {
        Site s = new Site();
        s.setCommonName(name);
        s.setRootUri(url);
        s.setUsername(user);
        s.setPassword(WebDavPeer.PASSWORD);
        s.setSortOrder(AppSettings.getInstance().getServers().size() + 1);
        s.setRowId(AppSettings.getInstance().addServer(s));
        return s;
    }

    /**
     * Returns the names in the order AppSettings gives them, which is the stored order. rowNames,
     * by contrast, reads the adapter on screen.
     */
    static List<String> names() {
        List<String> n = new ArrayList<>();
        for (Object s : AppSettings.getInstance().getServers()) {
            n.add(((Site) s).getCommonName());
        }
        return n;
    }

    /** Starts WebDAVNav with the intent and waits until start-up is done and the list shows n rows. */
    static WebDAVNav startNav(Intent intent, int n) throws Exception {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class, intent).setup().get();
        ListView list = nav.getListView();
        // The test also waits for licensed, because the list can have its rows before start-up has
        // finished.
        waitFor(() -> nav.licensed && list.getAdapter() != null && list.getAdapter().getCount() == n);
        // Rows get positions and child views only after a layout pass, and the tests read
        // getChildAt and screen coordinates.
        layout(nav.getWindow().getDecorView());
        return nav;
    }

    static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        collectTexts(v, t);
        return t;
    }

    static Intent nextStarted(Class<?> c) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Long-presses a row and picks the context menu item with the given title. */
    static void contextItem(WebDAVNav nav, int row, String title) {
        ListView list = nav.getListView();
        assertTrue(list.getChildAt(row).performLongClick());
        // The row's context menu is shown as an AlertDialog whose list holds the item titles; the
        // item is matched by its text.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no menu item has the title.
        throw new AssertionError("no " + title);
    }

    static List<Intent> broadcasts(String action) {
        List<Intent> r = new ArrayList<>();
        // Looks at every broadcast sent so far in the test, filtered by action; earlier broadcasts
        // are not cleared.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                r.add(i);
            }
        }
        return r;
    }

    static void wifiIp(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        // Sets the connection info on the shadow WifiManager, so code that asks it for the Wi-Fi
        // connection gets this address.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void listShowsNameAndUserAndATapBrowsesThePeer() throws Exception {
        // try-with-resources closes the peer even when an assertion fails.
        try (WebDavPeer peer = new WebDavPeer()) {
            assertTrue(peer.file("a").mkdir());
            Files.writeString(peer.file("b.txt").toPath(), "hey");
            addSite("Home NAS", peer.url(), WebDavPeer.USER);
            addSite("Office", "https://dav.example:2078/", "bob");
            WebDAVNav nav = startNav(new Intent(), 2);
            ListView list = nav.getListView();
            // Each row shows the site's name and then its user name.
            assertEquals(List.of("Home NAS", WebDavPeer.USER, "Office", "bob"), texts(list));
            // No enable_sync preference is set in this test, so the sync button stays hidden.
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.syncButton).getVisibility());

            shadowOf(list).performItemClick(0);
            Intent started = nextStarted(RemoteBrowser.class);
            assertEquals(peer.url(), started.getStringExtra("rootURI"));
            // The tap also puts the site's user into the tracker when it starts the browser.
            assertEquals(WebDavPeer.USER, nav.tracker.getUsername());
            // The browser is built from the started intent and lists the peer's folder, with both
            // the file and the subfolder.
            RemoteBrowser rb = Robolectric.buildActivity(RemoteBrowser.class, started).setup().get();
            waitFor(() -> rb.getListAdapter() != null && texts(rb.getListView()).contains("b.txt"));
            assertTrue(texts(rb.getListView()).contains("a"));
        }
    }

    @Test
    public void noServersGivesOneNotice() throws Exception {
        // No sites are stored, so start-up shows the no-servers notice.
        ActivityController<WebDAVNav> c = Robolectric.buildActivity(WebDAVNav.class).setup();
        WebDAVNav nav = c.get();
        waitFor(() -> nav.getListAdapter() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nav.getString(R.string.msg_no_servers_yet), shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the notice is closed, the root layout holds no text at all: no rows and no
        // empty-list message.
        assertEquals(List.of(), texts(nav.getWindow().getDecorView().findViewById(R.id.root_layout)));
        // Coming back to the screen reloads the empty list without a second notice.
        Object before = nav.getListAdapter();
        // Pausing and resuming reloads the list, which sets a new adapter. The latest dialog is
        // still the same object, which shows that no second notice was made.
        c.pause().resume();
        waitFor(() -> nav.getListAdapter() != before);
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addAndEditServerThroughServerEdit() throws Exception {
        // With enable_wol on, ServerEdit has the Wake-on-LAN MAC field that the test fills in.
        prefs("enable_wol", true);
        ActivityController<WebDAVNav> c = Robolectric.buildActivity(WebDAVNav.class).setup();
        WebDAVNav nav = c.get();
        waitFor(() -> nav.licensed && nav.getListAdapter() != null);
        // Closes the no-servers notice that the empty list brings up.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(nav).clickMenuItem(R.id.mnuAddServer);
        Intent add = nextStarted(ServerEdit.class);
        // With no extras, ServerEdit opens to add a server rather than to edit one.
        assertNull(add.getExtras());
        ServerEdit edit = Robolectric.buildActivity(ServerEdit.class, add).setup().get();
        // A mistake first: no domain keeps the screen open with the error.
        type(edit, R.id.nameField, "Shop");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(edit.getString(R.string.msg_error_invalid_domain),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The screen is still open and nothing is stored, so the save was refused.
        assertFalse(edit.isFinishing());
        assertEquals(List.of(), names());
        // A pasted URL is cut down to the host; the port comes from the SSL choice.
        type(edit, R.id.domainField, "https://dav.example:8443/x/");
        ((RadioButton) edit.findViewById(R.id.button_ssl)).setChecked(true);
        type(edit, R.id.usernameField, "bob");
        type(edit, R.id.wolMac, "00:11:22:33:44:55");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        assertTrue(edit.isFinishing());
        // The list reloads on resume, so the new server shows only after a pause and a resume.
        c.pause().resume();
        waitFor(() -> nav.getListAdapter().getCount() == 1);
        layout(nav.getWindow().getDecorView());
        assertEquals(List.of("Shop", "bob"), texts(nav.getListView()));
        // The path and the typed port 8443 are dropped; with SSL checked, the stored URL uses port
        // 2078.
        assertEquals("https://dav.example:2078/", ((Site) AppSettings.getInstance().getServers().get(0)).getUrl());

        // Edit from the row's long-press menu: the fields come filled in, and the change shows.
        contextItem(nav, 0, "Edit");
        // The Edit item starts ServerEdit with an intent that names the stored site, so it opens
        // in update mode.
        Intent upd = nextStarted(ServerEdit.class);
        ServerEdit edit2 = Robolectric.buildActivity(ServerEdit.class, upd).setup().get();
        assertEquals(edit2.getString(R.string.title_update_server), edit2.getTitle());
        assertEquals("Shop", ((EditText) edit2.findViewById(R.id.nameField)).getText().toString());
        assertEquals("dav.example", ((EditText) edit2.findViewById(R.id.domainField)).getText().toString());
        assertTrue(((RadioButton) edit2.findViewById(R.id.button_ssl)).isChecked());
        assertEquals("00:11:22:33:44:55", ((EditText) edit2.findViewById(R.id.wolMac)).getText().toString());
        type(edit2, R.id.nameField, "Shop 2");
        ((RadioButton) edit2.findViewById(R.id.button_nonssl)).setChecked(true);
        shadowOf(edit2).clickMenuItem(R.id.mnuSave);
        c.pause().resume();
        waitFor(() -> texts(nav.getListView()).contains("Shop 2"));
        Site s = (Site) AppSettings.getInstance().getServers().get(0);
        // Switching to non-SSL gives plain http on port 2077. A count of one shows that the site
        // was updated in place and not added again.
        assertEquals("http://dav.example:2077/", s.getUrl());
        assertEquals(1, AppSettings.getInstance().getServers().size());
    }

    @Test
    public void findMacReadsTheArpTable() throws Exception {
        prefs("enable_wol", true);
        // An address the ARP table does not hold leaves the field as it was; one it holds fills
        // it. The test puts a permanent entry for 127.0.0.9 on the device of the first route
        // (iproute2, as root; nothing is sent to it) and takes it out again.
        String dev = Files.readAllLines(new File("/proc/net/route").toPath()).get(1).split("\\s+")[0];
        ip("neigh", "replace", "127.0.0.9", "lladdr", "00:11:22:33:44:55", "dev", dev, "nud", "permanent");
        try {
            // Each pair is an address and what the MAC field should hold after Find MAC: empty for
            // loopback, which has no ARP entry, and the permanent entry's MAC for 127.0.0.9.
            for (String[] c : new String[][] {{"127.0.0.1", ""}, {"127.0.0.9", "00:11:22:33:44:55"}}) {
                Site site = addSite(c[0], "http://" + c[0] + ":2077/", "u");
                Intent i = new Intent(app(), ServerEdit.class).putExtra("_id", site.getRowId());
                ServerEdit edit = Robolectric.buildActivity(ServerEdit.class, i).setup().get();
                shadowOf(edit).clickMenuItem(R.id.mnuFindMac);
                assertEquals(c[1], ((EditText) edit.findViewById(R.id.wolMac)).getText().toString());
            }
        } finally {
            // The entry is removed even when an assertion fails, so it does not stay on the host.
            ip("neigh", "del", "127.0.0.9", "dev", dev);
        }
    }

    private static void ip(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ip"));
        cmd.addAll(List.of(args));
        // The command's output goes to the test's own output; an exit code other than zero fails
        // the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void deleteServerFromTheRowMenu() throws Exception {
        // With external storage mounted, the site has a local folder that can hold the cache file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addSite("Keep", "http://127.0.0.1:1/", "u");
        Site gone = addSite("Gone", "http://127.0.0.1:2/", "u");
        // The file goes in the site's local folder, and deleting the site is expected to remove
        // that whole folder.
        File cache = new File(gone.getLocalPath(true), "f.txt");
        Files.writeString(cache.toPath(), "x");
        WebDAVNav nav = startNav(new Intent(), 2);
        // Cancel first: nothing changes.
        contextItem(nav, 1, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves both sites stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("Keep", "Gone"), names());
        contextItem(nav, 1, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits, because the list count and the folder removal can finish after the click
        // returns.
        waitFor(() -> nav.getListAdapter().getCount() == 1 && !cache.getParentFile().exists());
        assertEquals(List.of("Keep"), names());
        // The delete also broadcasts a shortcut removal whose inner intent carries the deleted
        // site's uuid.
        Intent remove = broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0);
        assertEquals(gone.getUuid(),
                ((Intent) remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("uuid"));
    }

    /** Drags row from's handle down by rows and lets go (window coordinates, as a finger does). */
    static void drag(WebDAVNav nav, int from, int rows) {
        ListView list = nav.getListView();
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The drag starts at the centre of the handle in window coordinates, because the events go
        // to the decor view.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // Every row is taken to have the first row's height, so dy is the number of rows times
        // that height.
        float dy = list.getChildAt(0).getHeight() * rows;
        View window = nav.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of dy each, 20 ms apart, so the list sees a steady drag.
        for (int i = 1; i <= 10; i++) {
            step();
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // Thirty more steps, 600 ms in all, let the drop animation finish before the caller lays
        // the window out again.
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    /**
     * Lets 20 ms pass. The list's drag scroller and drop animation post themselves again at once,
     * so the looper is run a bounded number of tasks instead of until idle.
     */
    static void step() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 20 tasks are run per step, because tasks that post themselves again would keep
        // the looper from ever being idle.
        for (int k = 0; k < 20 && !looper.isIdle(); k++) {
            looper.runOneTask();
        }
    }

    @Test
    public void reorderByDragSurvivesARestart() throws Exception {
        addSite("A", "http://127.0.0.1:1/", "u");
        addSite("B", "http://127.0.0.1:2/", "u");
        addSite("C", "http://127.0.0.1:3/", "u");
        WebDAVNav nav = startNav(new Intent(), 3);
        ListView list = nav.getListView();
        // The handles are hidden outside reorder mode.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility());
        shadowOf(nav).clickMenuItem(R.id.mnuReorder);
        layout(nav.getWindow().getDecorView());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility());
        // Row 0 moves down two rows, so A ends last and A, B, C becomes B, C, A.
        drag(nav, 0, 2);
        layout(nav.getWindow().getDecorView());
        assertEquals(List.of("B", "C", "A"), rowNames(list));
        // Taps in reorder mode open nothing.
        shadowOf(list).performItemClick(0);
        // In reorder mode a tap starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Leaving reorder mode stores the new order, which names() then reads back from
        // AppSettings.
        shadowOf(nav).clickMenuItem(R.id.mnuReorder);
        assertEquals(List.of("B", "C", "A"), names());

        // A restart: fresh settings, a new main screen.
        freshSettings();
        WebDAVNav again = startNav(new Intent(), 3);
        assertEquals(List.of("B", "C", "A"), rowNames(again.getListView()));
    }

    static List<String> rowNames(ListView list) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n.add(((Site) list.getAdapter().getItem(i)).getCommonName());
        }
        return n;
    }

    static void swipe(ListView list, float x0, float y0, float x1, float y1) {
        // Sends a down, one move at the midpoint and an up, 50 ms apart, then runs any posted
        // work.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void sidewaysSwipeOpensTheTopServer() throws Exception {
        addSite("A", "http://127.0.0.1:1/", "u");
        addSite("B", "http://127.0.0.1:2/", "u");
        WebDAVNav nav = startNav(new Intent(), 2);
        ListView list = nav.getListView();
        // y is the middle of row B. The 30 px move and the move from near the top down to that row
        // must both start nothing.
        float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        // A short or vertical move is no sideways swipe.
        swipe(list, 100, y, 130, y);
        swipe(list, 100, 10, 100, y);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The swipe's coordinates go under blank keys: it is read at 0,0, so the top row opens.
        swipe(list, 300, y, 100, y);
        // A 200 px leftward move at a fixed height is long and level enough to count as a sideways
        // swipe, and the browser opens for A.
        assertEquals("http://127.0.0.1:1/", nextStarted(RemoteBrowser.class).getStringExtra("rootURI"));
    }

    static byte[] receive(DatagramSocket socket) throws Exception {
        // 200 bytes is more than the 102 of a magic packet; the copy keeps only the bytes that
        // were received.
        DatagramPacket p = new DatagramPacket(new byte[200], 200);
        socket.receive(p);
        return java.util.Arrays.copyOf(p.getData(), p.getLength());
    }

    @Test
    public void wakeOnLanButtonSendsTheMagicPacket() throws Exception {
        // enable_sync shows the sync button on every row; enable_wol shows the wake button on the
        // rows whose site has a MAC.
        prefs("enable_wol", true, "enable_sync", true);
        // Wi-Fi address 127.0.0.200 (its last octet makes the packed int negative): broadcast
        // goes to 127.0.0.255 port 9.
        wifiIp("127.0.0.200");
        // The LAN socket listens on the broadcast address and port 9, where the app sends. The WAN
        // socket takes any free port on loopback, and that port becomes the site's WAN port.
        try (DatagramSocket lan = new DatagramSocket(new InetSocketAddress("127.0.0.255", 9));
                DatagramSocket wan = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            lan.setSoTimeout(5000);
            wan.setSoTimeout(5000);
            // Box has a valid MAC written in mixed case, plus a WAN address and port. Bad has a
            // MAC of only three octets, and NoMac has no MAC.
            Site box = addSite("Box", "http://127.0.0.1:2077/", "u");
            box.setWolMac("00:11:22:aa:BB:cc");
            box.setWolWanIp("127.0.0.1");
            box.setWolPort(String.valueOf(wan.getLocalPort()));
            AppSettings.getInstance().updateServer(box);
            Site bad = addSite("Bad", "http://127.0.0.1:2078/", "u");
            bad.setWolMac("00:11:22");
            AppSettings.getInstance().updateServer(bad);
            addSite("NoMac", "http://127.0.0.1:2079/", "u");
            WebDAVNav nav = startNav(new Intent(), 3);
            ListView list = nav.getListView();
            for (int i = 0; i < 3; i++) {
                assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.syncButton).getVisibility());
            }
            // A site with no MAC has no wake button.
            assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.wolButton).getVisibility());

            // A MAC that does not parse sends nothing.
            list.getChildAt(1).findViewById(R.id.wolButton).performClick();
            // This press is Box's; the press on Bad's button just before must have sent nothing.
            list.getChildAt(0).findViewById(R.id.wolButton).performClick();
            // Builds the expected magic packet: six 0xFF bytes, then the six MAC bytes 16 times, 6
            // + 96 = 102 bytes. The mixed-case MAC gives the same bytes as lower case.
            byte[] magic = new byte[102];
            byte[] mac = {0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
            for (int i = 0; i < 6; i++) {
                magic[i] = (byte) 0xff;
            }
            for (int i = 0; i < 16; i++) {
                System.arraycopy(mac, 0, magic, 6 + 6 * i, 6);
            }
            // One press sends the packet four times to the broadcast address and four times to the
            // WAN address, and each copy must match.
            for (int i = 0; i < 4; i++) {
                assertArrayEquals(magic, receive(lan));
                assertArrayEquals(magic, receive(wan));
            }
            // Any fifth packet on the LAN side fails the test; here a timeout means the test
            // passes.
            lan.setSoTimeout(500);
            try {
                receive(lan);
                throw new AssertionError("a fifth packet");
            } catch (java.net.SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void shortcutLaunchConnectsToItsServer() throws Exception {
        addSite("A", "http://127.0.0.1:1/", "u");
        Site b = addSite("B", "http://127.0.0.1:2/", "bob");
        WebDAVNav nav = startNav(new Intent(), 2);
        contextItem(nav, 1, "Add shortcut");
        // Add shortcut broadcasts an install request named after the site, and its inner intent
        // carries the site's uuid.
        Intent install = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0);
        assertEquals("B", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(b.getUuid(), launch.getStringExtra("uuid"));

        // The launcher starts the app with the shortcut's intent: start-up connects to B.
        shadowOf(app()).clearNextStartedActivities();
        // The launch intent becomes the app's start intent, as a launcher would use it.
        WebDAVNav fromShortcut = Robolectric.buildActivity(WebDAVNav.class, launch).setup().get();
        waitFor(() -> fromShortcut.licensed);
        Intent browse = nextStarted(RemoteBrowser.class);
        assertEquals("http://127.0.0.1:2/", browse.getStringExtra("rootURI"));
        assertEquals("bob", fromShortcut.tracker.getUsername());
        // A shortcut of a deleted server opens the list instead.
        Robolectric.buildActivity(WebDAVNav.class, new Intent().putExtra("uuid", "gone")).setup();
        // The uuid matches no stored site. The sleep gives the background start-up time to run
        // before the check that no activity was started.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    static PinDialog pinShown() {
        return (PinDialog) ShadowDialog.getLatestDialog();
    }

    static void enterPin(PinDialog pin, String code) {
        ((EditText) pin.findViewById(R.id.pinCode)).setText(code);
        pin.findViewById(R.id.acceptPinButton).performClick();
        idle();
    }

    @Test
    public void pinLockGuardsTheShortcutAndComesBackAfterTheTimeout() throws Exception {
        // Turns the PIN lock on with a stored code.
        prefs("pinlock_on", true, "pinlock_code", "1234");
        Site b = addSite("B", "http://127.0.0.1:2/", "bob");
        // Launched as B's shortcut, so B's browser opens once the lock allows it.
        Intent launch = new Intent("net.ixvelix.webdisk.HSShortCut").putExtra("uuid", b.getUuid());
        ActivityController<WebDAVNav> c = Robolectric.buildActivity(WebDAVNav.class, launch).setup();
        WebDAVNav nav = c.get();
        View root = nav.findViewById(R.id.root_layout);
        PinDialog pin = pinShown();
        assertTrue(pin.isShowing());
        // While the PIN dialog shows, the list is hidden.
        assertEquals(View.GONE, root.getVisibility());
        waitFor(() -> nav.licensed);
        // Even after start-up is done, the shortcut waits for the PIN.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The right code unlocks the app, shows the list, and only then opens B.
        enterPin(pin, "1234");
        assertTrue(pin.isUnlocked());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("http://127.0.0.1:2/", nextStarted(RemoteBrowser.class).getStringExtra("rootURI"));

        // Back within the timeout: no PIN. After it: the PIN again.
        c.pause().resume();
        // Resumed at once, inside the timeout, so no new PIN dialog is made.
        assertSame(pin, pinShown());
        c.pause();
        // 5.5 s of real time pass while the screen is paused, which is past the timeout this test
        // expects.
        Thread.sleep(5500);
        c.resume();
        PinDialog again = pinShown();
        assertTrue(again != pin && again.isShowing());
        assertEquals(View.GONE, root.getVisibility());
        enterPin(again, "1234");
        assertEquals(View.VISIBLE, root.getVisibility());
        // The shortcut is acted on only once, so unlocking again opens no browser.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
