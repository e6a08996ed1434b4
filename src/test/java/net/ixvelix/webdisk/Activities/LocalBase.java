package net.ixvelix.webdisk.Activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.ixvelix.webdisk.AppTest;
import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDavPeer;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.StringUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared setup of the local-browser tests: mounted external storage (Robolectric's temporary
 * folder), one saved server "Home NAS" made current as WebDAVNav does, and its local folder as root.
 * LocalBrowser is started with the intent RemoteBrowser's local-storage item sends.
 */
public abstract class LocalBase extends AppTest {
    protected Site site;
    protected File root;

    @Before
    public void storage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        site = server("http://127.0.0.1:9/");
        root = new File(site.getLocalPath(true));
    }

    protected Site server(String url) {
        Site s = new Site();
        s.setCommonName("Home NAS");
        s.setRootUri(url);
        AppSettings.getInstance().addServer(s);
        s = (Site) AppSettings.getInstance().getServers().get(0);
        AppSettings.getInstance().setCurrentServer(s);
        return s;
    }

    /** The intent RemoteBrowser's mnuLocalStorage sends, at the server root. */
    protected LocalBrowser open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalBrowser.class);
        i.putExtra("currentFolderName", StringUtil.getBaseName(root.getPath()));
        i.putExtra("rootFolder", root.getPath());
        i.putExtra("rootURI", site.getUrl());
        return Robolectric.buildActivity(LocalBrowser.class, i).setup().get();
    }

    /** Starts the activity the given one asked for last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Names of the rows on screen, in order. */
    protected static List<String> rows(ListActivity b) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < b.getListAdapter().getCount(); i++) {
            names.add(((FSItem) b.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    protected static void click(LocalBrowser b, String name) {
        shadowOf(b.getListView()).performItemClick(rows(b).indexOf(name));
        idle();
    }

    /** Ticks the row's check box as the user does. */
    protected static void check(LocalBrowser b, String name) {
        ListView list = b.getListView();
        layout(b.getWindow().getDecorView());
        View row = list.getChildAt(rows(b).indexOf(name) - list.getFirstVisiblePosition());
        row.findViewById(R.id.file_selected).performClick();
        idle();
    }

    /** Long-presses a row and picks an item of the popup menu it opens. */
    protected static void longPress(LocalBrowser b, String name, int itemId) {
        ListView list = b.getListView();
        int pos = rows(b).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertNotNull("no menu item " + itemId + " for " + name, item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Types into the latest text prompt and presses its positive button. */
    protected static void enter(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves the site from the peer and opens it from the app's start: WebDAVNav → RemoteBrowser. */
    protected RemoteBrowser connect(String url) throws Exception {
        site.setRootUri(url);
        site.setUsername(WebDavPeer.USER);
        site.setPassword(WebDavPeer.PASSWORD);
        AppSettings.getInstance().updateServer(site);
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        RemoteBrowser rb = next(nav, RemoteBrowser.class);
        waitFor(() -> rb.getListView().getAdapter() != null);
        return rb;
    }
}
