package net.ixvelix.webdisk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared steps of the RemoteManage tests: a peer, a server entry for it, and the user's moves on
 * the screens (open the server from WebDAVNav, long-press a row and pick an action, answer the
 * latest dialog).
 */
public abstract class RemoteManageBase extends AppTest {
    protected WebDavPeer peer;
    protected WebDAVNav nav;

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

    /** Starts the peer with the given files ("a/" makes a folder). */
    protected void startPeer(String... paths) throws Exception {
        peer = new WebDavPeer();
        for (String p : paths) {
            File f = peer.file(p);
            if (p.endsWith("/")) {
                f.mkdirs();
            } else {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), ("data of " + p).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Adds a server at url, starts WebDAVNav with intent and waits for its list. */
    protected void startNav(String url, Intent intent) throws Exception {
        Site site = new Site();
        site.setCommonName("Peer");
        site.setRootUri(url);
        site.setUsername(WebDavPeer.USER);
        site.setPassword(WebDavPeer.PASSWORD);
        AppSettings.getInstance().addServer(site);
        nav = Robolectric.buildActivity(WebDAVNav.class, intent).setup().get();
        ListView list = nav.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Taps the server in WebDAVNav and starts RemoteBrowser with the intent it sends. */
    protected RemoteBrowser openServer(String url) throws Exception {
        if (nav == null) {
            startNav(url, new Intent(Intent.ACTION_MAIN));
        }
        shadowOf(nav.getListView()).performItemClick(0);
        Intent intent = shadowOf(nav).getNextStartedActivity();
        RemoteBrowser browser = Robolectric.buildActivity(RemoteBrowser.class, intent).setup().get();
        waitFor(() -> browser.getListView().getAdapter() != null
                && browser.getListView().getAdapter().getCount() > 1);
        return browser;
    }

    /** List position of the row with this name, -1 when it is not listed. */
    protected static int row(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            FSItem item = (FSItem) a.getItem(i);
            if (item != null && name.equals(item.getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows (or no longer shows) a row with this name. */
    protected static void waitForRow(ListView list, String name, boolean shown) throws Exception {
        waitFor(() -> (row(list, name) >= 0) == shown);
    }

    /** Long-presses the row and picks the action from its menu. */
    protected static void rowAction(Activity activity, ListView list, String name, int actionId) {
        int pos = row(list, name);
        assertTrue(name + " is listed", pos >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("action " + actionId, popup.getMenu().findItem(actionId));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(actionId));
    }

    /** Types text (if not null) into the latest dialog's field and presses the button. */
    protected static void answer(String text, int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            EditText field = find(d.getWindow().getDecorView(), EditText.class);
            field.setText(text);
        }
        d.getButton(button).performClick();
    }

    protected static void ok() {
        answer(null, DialogInterface.BUTTON_POSITIVE);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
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

    /** Ticks the check box of the row with this name. */
    protected static void tick(ListView list, String name) {
        int pos = row(list, name);
        find(list.getAdapter().getView(pos, null, list), CheckBox.class).performClick();
    }

    /**
     * A 127.0.0.1 proxy in front of the peer that logs each request line and, when refuseTree is
     * set, answers 403 to a PROPFIND with "Depth: infinity" as servers that forbid it do. One
     * request per connection.
     */
    protected static class Proxy implements AutoCloseable {
        final ServerSocket server;
        final int target;
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        volatile boolean refuseTree;

        Proxy(int target) throws Exception {
            this.target = target;
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket c = server.accept();
                        new Thread(() -> handle(c)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getLocalPort() + "/";
        }

        private void handle(Socket c) {
            try (Socket client = c) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) {
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    head.append((char) b);
                }
                String h = head.toString();
                String lower = h.toLowerCase(Locale.ROOT);
                boolean tree = lower.contains("\r\ndepth: infinity");
                requests.add(h.substring(0, h.indexOf(" HTTP/")) + (tree ? " infinity" : ""));
                if (refuseTree && tree) {
                    out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    return;
                }
                if (lower.contains("\r\nexpect: 100-continue")) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
                }
                Matcher m = Pattern.compile("\r\ncontent-length: *(\\d+)").matcher(lower);
                byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
                h = h.replaceAll("(?i)\r\n(connection|expect):[^\r]*", "");
                h = h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n";
                try (Socket s = new Socket("127.0.0.1", target)) {
                    s.getOutputStream().write(h.getBytes(StandardCharsets.ISO_8859_1));
                    s.getOutputStream().write(body);
                    String resp = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                    resp = resp.replaceFirst("\r\n", "\r\nConnection: close\r\n");
                    out.write(resp.getBytes(StandardCharsets.ISO_8859_1));
                }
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
