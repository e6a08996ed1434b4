package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Shared setup of the Media* tests: the WebDAV peer, the ways in (server list, local browser),
 * rows, menus and files.
 */
public abstract class MediaSupport extends AppTest {
    protected WebDavPeer peer;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    /** Starts the peer, adds it as a server and opens it from WebDAVNav as a user does. */
    protected RemoteBrowser openPeer() throws Exception {
        if (peer == null) {
            peer = new WebDavPeer();
        }
        Site site = new Site();
        site.setCommonName("Peer");
        site.setRootUri(peer.url());
        site.setUsername(WebDavPeer.USER);
        site.setPassword(WebDavPeer.PASSWORD);
        AppSettings.getInstance().addServer(site);
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        waitFor(() -> filled(nav));
        nav.getListView().performItemClick(null, 0, 0);
        RemoteBrowser browser = start(nav, RemoteBrowser.class).get();
        waitFor(() -> filled(browser));
        return browser;
    }

    /**
     * Opens a folder in the local browser, with the intent RemoteBrowser sends for it (a server is
     * current then, as the local browser needs).
     */
    protected static LocalBrowser openLocal(File dir) throws Exception {
        if (AppSettings.getInstance().getCurrentServer() == null) {
            Site site = new Site();
            site.setRootUri("http://127.0.0.1:9/");
            AppSettings.getInstance().setCurrentServer(site);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalBrowser.class);
        intent.putExtra("currentFolderName", dir.getName());
        intent.putExtra("rootFolder", dir.getPath());
        LocalBrowser browser = Robolectric.buildActivity(LocalBrowser.class, intent).setup().get();
        waitFor(() -> filled(browser));
        return browser;
    }

    private static boolean filled(ListActivity list) {
        return list.getListAdapter() != null && list.getListAdapter().getCount() > 0;
    }

    /** The activity `from` started last, which must be of the given class, built and set up. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Clicks the row showing the named item. */
    protected static void click(ListActivity activity, String name) {
        ListView list = activity.getListView();
        list.performItemClick(null, row(list, name), 0);
    }

    /** Long-presses the row of the named item and picks the given item of the menu that pops up. */
    protected static void longPress(ListActivity activity, String name, int itemId) {
        ListView list = activity.getListView();
        int row = row(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0));
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FSItem && name.equals(((FSItem) item).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The options menu as the activity builds it now. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static boolean menu(Activity activity, int id) {
        return activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** A folder on the emulated external storage. */
    protected static File storageDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }
}
