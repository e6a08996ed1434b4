package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.FSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J22 (delete the selected items, deepest first), J26 (send, e-mail, e-mail the link, open the
 * URL elsewhere) and J27 (search the folder tree, with the flat fallbacks) in RemoteBrowser.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManageShareTest extends RemoteManageBase {

    @Test
    public void deleteTheSelectedItemsDeepestFirst() throws Exception {
        startPeer("b.txt", "a/x.txt", "a/y/z.txt", "a/y/keep.txt");
        try (Proxy proxy = new Proxy(peer.port)) {
            RemoteBrowser browser = openServer(proxy.url());
            ListView list = browser.getListView();
            assertFalse(menuHas(browser, R.id.remoteMultiDelete));
            tick(list, "b.txt");
            shadowOf(list).performItemClick(row(list, "a"));
            waitForRow(list, "x.txt", true);
            tick(list, "x.txt");
            shadowOf(list).performItemClick(row(list, "y"));
            waitForRow(list, "z.txt", true);
            tick(list, "z.txt");
            assertTrue(menuHas(browser, R.id.remoteMultiDelete));

            shadowOf(browser).clickMenuItem(R.id.remoteMultiDelete);
            ok();
            waitForRow(list, "z.txt", false);
            assertFalse(peer.file("b.txt").exists() || peer.file("a/x.txt").exists() || peer.file("a/y/z.txt").exists());
            assertTrue(peer.file("a/y/keep.txt").exists());
            List<String> deletes = new ArrayList<>();
            for (String r : proxy.requests) {
                if (r.startsWith("DELETE")) {
                    deletes.add(r);
                }
            }
            assertEquals(Arrays.asList("DELETE /a/y/z.txt", "DELETE /a/x.txt", "DELETE /b.txt"), deletes);
            assertEquals(browser.getString(R.string.resource_deleted), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sendEmailLinkAndView() throws Exception {
        startPeer("b.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        String url = peer.url() + "b.txt";

        rowAction(browser, list, "b.txt", R.id.remoteSendResource);
        Intent chooser = nextStarted(browser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        File local = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("data of b.txt", read(local));

        local.delete();
        rowAction(browser, list, "b.txt", R.id.remoteEmailResource);
        Intent mail = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(local.getPath(), files.get(0).getPath());
        assertEquals("data of b.txt", read(local));

        rowAction(browser, list, "b.txt", R.id.remoteEmailLinkResource);
        Intent link = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("WebDisk link:\n" + url, link.getStringExtra(Intent.EXTRA_TEXT));

        rowAction(browser, list, "b.txt", R.id.remoteViewResource);
        Intent view = nextStarted(browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("text/plain", view.getType());

        // no app on the device takes the URL: the user is told so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rowAction(browser, list, "b.txt", R.id.remoteViewResource);
        assertEquals(browser.getString(R.string.msg_cant_find_program_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTheTreeAndOpenAHit() throws Exception {
        startPeer("top.txt", "a/x/g.txt", "a/x/gg.md", "a/h.txt");
        RemoteBrowser browser = openServer(peer.url());
        AutoCompleteTextView search = searchField(browser);
        assertEquals(Arrays.asList("", "g.txt", "gg.md", "h.txt", "top.txt"), names(search.getAdapter()));

        search.setText("G.T");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        ListView drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        layout(drop);
        shadowOf(drop).performItemClick(0);
        ListView list = browser.getListView();
        waitForRow(list, "gg.md", true);
        assertEquals("x", browser.getTitle().toString());
        assertEquals(Arrays.asList(null, "..", "g.txt", "gg.md"), names(list.getAdapter()));
        waitFor(() -> search.getVisibility() == android.view.View.GONE);
    }

    @Test
    public void searchFallsBackToAFlatListing() throws Exception {
        startPeer("top.txt", "a/x/g.txt", "e/f/");
        try (Proxy proxy = new Proxy(peer.port)) {
            // the server refuses Depth: infinity: the folder itself is searched
            proxy.refuseTree = true;
            RemoteBrowser browser = openServer(proxy.url());
            AutoCompleteTextView search = searchField(browser);
            assertEquals(Arrays.asList("a", "e", "top.txt"), names(search.getAdapter()));
            assertTrue(proxy.requests.toString(), proxy.requests.contains("PROPFIND / infinity"));
        }
    }

    @Test
    public void searchOfATreeWithoutFilesListsTheFolder() throws Exception {
        startPeer("top.txt", "e/f/");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        shadowOf(list).performItemClick(row(list, "e"));
        waitForRow(list, "f", true);
        assertEquals(Arrays.asList("..", "f"), names(searchField(browser).getAdapter()));
    }

    private static AutoCompleteTextView searchField(RemoteBrowser browser) throws Exception {
        AutoCompleteTextView search = find(browser.getListView(), AutoCompleteTextView.class);
        shadowOf(browser).clickMenuItem(R.id.remoteSearch);
        search.requestFocus();
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        return search;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FSItem item = (FSItem) adapter.getItem(i);
            names.add(item == null ? null : item.getName());
        }
        return names;
    }
}
