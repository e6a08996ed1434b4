package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared steps of the RemoteManage tests: a peer, server entries for it, and the user's moves on
 * the screens (open a server from WebDAVNav, long-press a row and pick an action, answer a dialog).
 */
public abstract class RemoteManageBase extends AppTest {
    protected WebDavPeer peer;
    protected ActivityController<WebDAVNav> navController;
    protected WebDAVNav nav;
    protected ActivityController<RemoteBrowser> browserController;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.close();
        }
    }

    /** Starts the peer holding these files ("a/" is a folder). */
    protected void startPeer(String... paths) throws Exception {
        peer = new WebDavPeer();
        for (String p : paths) {
            File f = peer.file(p);
            f.getParentFile().mkdirs();
            if (p.endsWith("/")) {
                f.mkdir();
            } else {
                Files.write(f.toPath(), ("data of " + p).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Another client of the peer deletes path. */
    protected void otherClientDeletes(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(peer.url() + path).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (WebDavPeer.USER + ":" + WebDavPeer.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        assertEquals(204, c.getResponseCode());
    }

    protected static void addServer(String name, String url) {
        Site site = new Site();
        site.setCommonName(name);
        site.setRootUri(url);
        site.setUsername(WebDavPeer.USER);
        site.setPassword(WebDavPeer.PASSWORD);
        AppSettings.getInstance().addServer(site);
    }

    protected void startNav(Intent intent) throws Exception {
        navController = Robolectric.buildActivity(WebDAVNav.class, intent).setup();
        nav = navController.get();
        waitFor(() -> nav.getListView().getAdapter() != null && nav.getListView().getAdapter().getCount() > 0);
    }

    /** Adds the server "Peer" at url, starts WebDAVNav and opens the server. */
    protected RemoteBrowser openServer(String url) throws Exception {
        addServer("Peer", url);
        startNav(new Intent(Intent.ACTION_MAIN));
        return tapServer("Peer");
    }

    /** Taps the server in WebDAVNav and starts RemoteBrowser with the intent it sends. */
    protected RemoteBrowser tapServer(String name) throws Exception {
        ListView servers = nav.getListView();
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            if (name.equals(((Site) servers.getAdapter().getItem(i)).getCommonName())) {
                shadowOf(servers).performItemClick(i);
            }
        }
        browserController = Robolectric.buildActivity(RemoteBrowser.class, shadowOf(nav).getNextStartedActivity()).setup();
        RemoteBrowser browser = browserController.get();
        waitFor(() -> browser.getListView().getAdapter() != null && browser.getListView().getAdapter().getCount() > 1);
        return browser;
    }

    /** List position of the row with this name, -1 when it is not listed. */
    protected static int row(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null && name.equals(((FSItem) a.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    protected static void waitForRow(ListView list, String name, boolean shown) throws Exception {
        waitFor(() -> (row(list, name) >= 0) == shown);
    }

    /** Taps the folder's row and waits until the list shows the row named then. */
    protected static void enter(ListView list, String folder, String then) throws Exception {
        shadowOf(list).performItemClick(row(list, folder));
        waitForRow(list, then, true);
    }

    /** Long-presses the row and picks the action from its menu. */
    protected static void rowAction(ListView list, String name, int actionId) {
        int pos = row(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(actionId));
    }

    /** Types text (unless null) into the latest dialog's field and presses the button. */
    protected static void answer(String text, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            find(d.getWindow().getDecorView(), EditText.class).setText(text);
        }
        press(d, button);
    }

    protected static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void ok() {
        answer(null, DialogInterface.BUTTON_POSITIVE);
    }

    protected static CharSequence latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** Waits for an error dialog and returns its message. */
    protected static String waitForError(Activity activity) throws Exception {
        waitFor(() -> activity.getString(R.string.title_error).equals(latestTitle()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The first view of this type in the tree under v. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        T t = null;
        for (int i = 0; v instanceof ViewGroup && t == null && i < ((ViewGroup) v).getChildCount(); i++) {
            t = find(((ViewGroup) v).getChildAt(i), type);
        }
        return t;
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Whether the options menu the activity prepares now holds this item. */
    protected static boolean menuHas(Activity activity, int id) {
        Menu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id) != null;
    }

    protected static void tick(ListView list, String name) {
        find(list.getAdapter().getView(row(list, name), null, list), CheckBox.class).performClick();
    }

    /**
     * A 127.0.0.1 proxy in front of the peer that logs each request ("METHOD /path", plus
     * " infinity" for that depth) and, when refuseTree is set, answers 403 to Depth: infinity as
     * servers that forbid it do. One request per connection.
     */
    protected static class Proxy implements AutoCloseable {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final int target;
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        volatile boolean refuseTree;

        Proxy(int target) throws Exception {
            this.target = target;
            new Thread(() -> {
                try {
                    while (true) {
                        Socket c = server.accept();
                        new Thread(() -> handle(c)).start();
                    }
                } catch (Exception closed) {
                }
            }).start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getLocalPort() + "/";
        }

        private void handle(Socket client) {
            try (Socket c = client; Socket s = new Socket("127.0.0.1", target)) {
                InputStream in = c.getInputStream();
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) {
                    head.append((char) in.read());
                }
                String h = head.toString();
                boolean tree = h.toLowerCase().contains("\r\ndepth: infinity");
                requests.add(h.substring(0, h.indexOf(" HTTP/")) + (tree ? " infinity" : ""));
                if (refuseTree && tree) {
                    c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    return;
                }
                if (h.toLowerCase().contains("\r\nexpect: 100-continue")) {
                    c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
                }
                Matcher m = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(h);
                byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
                h = h.replaceAll("(?i)\r\n(connection|expect):[^\r]*", "").replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
                s.getOutputStream().write(h.getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().write(body);
                String resp = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                c.getOutputStream().write(resp.replaceFirst("\r\n", "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void close() throws Exception {
            server.close();
        }
    }
}
