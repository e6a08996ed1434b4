/*
 * Robolectric tests of RemoteBrowser against a peer WebDAV server from startPeer, whose files hold
 * "data of " followed by their path. Each test opens the server, acts through menu items, row
 * actions and dialog answers, waits for the list to change, then checks the peer's disk, a toast,
 * an error, or an intent the browser started. Where the request sequence matters, a Proxy between
 * browser and peer records each request as a line such as "DELETE /b.txt" and can be set to refuse
 * Depth: infinity. The private helpers read the latest toast, open and fill the search field, and
 * turn an adapter into item names.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.RemoteFolderChooser;
import net.ixvelix.webdisk.models.FSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * RemoteBrowser against the peer: new folder, delete (one, selected), rename, copy,
 * move, send / e-mail / link / view, search. Each effect is read on the peer's disk or screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManageTest extends RemoteManageBase {

    private void toast(Activity a, int id) {
        // Only the latest toast is read, so call this right after the action that should show it.
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolder() throws Exception {
        startPeer("b.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        // no name: nothing is sent
        shadowOf(browser).clickMenuItem(R.id.mnuNewfolder);
        answer("", DialogInterface.BUTTON_POSITIVE);
        // The latest dialog still carries the new-folder title, so the empty answer started
        // nothing else.
        assertEquals(browser.getString(R.string.title_new_folder), latestTitle());

        // The toolbar button opens the same dialog as the menu item.
        browser.findViewById(R.id.tool_newfolder).performClick();
        answer("new", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "new", true);
        assertTrue(peer.file("new").isDirectory());
        toast(browser, R.string.folder_created);
        // the name is taken
        shadowOf(browser).clickMenuItem(R.id.mnuNewfolder);
        answer("b.txt", DialogInterface.BUTTON_POSITIVE);
        // The name belongs to an existing file, yet the peer refuses the folder and the browser
        // reports this message.
        assertEquals("The folder already exists!", waitForError(browser));
    }

    @Test
    public void deleteOneItem() throws Exception {
        startPeer("b.txt", "d/x.txt", "keep.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        rowAction(list, "b.txt", R.id.remoteDeleteResource);
        // Cancelling leaves b.txt, so the next delete has to remove it.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        rowAction(list, "b.txt", R.id.remoteDeleteResource);
        ok();
        waitForRow(list, "b.txt", false);
        toast(browser, R.string.resource_deleted);
        rowAction(list, "d", R.id.remoteDeleteResource);
        ok();
        // Deleting folder d removes its whole tree, leaving only keep.txt at the root.
        waitForRow(list, "d", false);
        assertEquals(Arrays.asList("keep.txt"), Arrays.asList(peer.root.list()));
    }

    @Test
    public void deleteTheSelectedItemsDeepestFirst() throws Exception {
        startPeer("b.txt", "a/x.txt", "a/y/z.txt", "a/y/keep.txt");
        try (Proxy proxy = new Proxy(peer.port)) {
            RemoteBrowser browser = openServer(proxy.url());
            ListView list = browser.getListView();
            // The batch-delete item appears only once something is ticked.
            assertFalse(menuHas(browser, R.id.remoteMultiDelete));
            tick(list, "b.txt");
            enter(list, "a", "x.txt");
            // Ticks survive moving between folders, so one batch spans b.txt, a/x.txt and
            // a/y/z.txt.
            tick(list, "x.txt");
            enter(list, "y", "z.txt");
            tick(list, "z.txt");
            assertTrue(menuHas(browser, R.id.remoteMultiDelete));
            shadowOf(browser).clickMenuItem(R.id.remoteMultiDelete);
            ok();
            waitForRow(list, "z.txt", false);
            toast(browser, R.string.resource_deleted);
            List<String> deletes = new ArrayList<>(proxy.requests);
            // Only DELETE lines are kept; the folder listings the browser also sent are dropped.
            deletes.removeIf(r -> !r.startsWith("DELETE"));
            // Deepest path first: a/y/z.txt at depth two, a/x.txt at depth one, then b.txt at the
            // root.
            assertEquals(Arrays.asList("DELETE /a/y/z.txt", "DELETE /a/x.txt", "DELETE /b.txt"), deletes);
            // Only ticked files go; folder y and its unticked keep.txt stay.
            assertEquals(Arrays.asList("keep.txt"), Arrays.asList(peer.file("a/y").list()));
        }
    }

    @Test
    public void aFailedDeleteEndsTheBatch() throws Exception {
        startPeer("b.txt", "a/x.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        tick(list, "b.txt");
        enter(list, "a", "x.txt");
        tick(list, "x.txt");
        // The file vanishes from the peer behind the browser's back, so its DELETE fails.
        otherClientDeletes("a/x.txt");
        shadowOf(browser).clickMenuItem(R.id.remoteMultiDelete);
        ok();
        waitForError(browser);
        // a/x.txt is deeper, so it is deleted before b.txt; its failure ends the batch before
        // b.txt is tried.
        assertTrue(peer.file("b.txt").exists());
    }

    @Test
    public void renameAndCopy() throws Exception {
        startPeer("b.txt", "c.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        rowAction(list, "b.txt", R.id.remoteCopyResource);
        answer("b2.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "b2.txt", true);
        // A copy keeps the source, and the new file has the source's content.
        assertEquals("data of b.txt", read(peer.file("b2.txt")));
        assertTrue(peer.file("b.txt").exists());
        toast(browser, R.string.resource_copied);
        // the target exists (Overwrite: F)
        rowAction(list, "b.txt", R.id.remoteCopyResource);
        answer("c.txt", DialogInterface.BUTTON_POSITIVE);
        // Copying onto an existing name is refused by the peer and its message is shown; c.txt
        // keeps its own content.
        assertTrue(waitForError(browser).startsWith("Either the Overwrite header is \"F\""));
        assertEquals("data of c.txt", read(peer.file("c.txt")));

        rowAction(list, "b2.txt", R.id.remoteRenameResource);
        answer("r.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "r.txt", true);
        // A rename removes the old name and keeps the content.
        assertFalse(peer.file("b2.txt").exists());
        assertEquals("data of b.txt", read(peer.file("r.txt")));
        toast(browser, R.string.resource_renamed);
    }

    @Test
    public void namesThatBeginWithHttpStayInTheFolder() throws Exception {
        startPeer("a/http.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        // Each name used below begins with "http", yet every result must stay inside a/ and not be
        // taken for an address.
        enter(list, "a", "http.txt");
        browser.findViewById(R.id.tool_newfolder).performClick();
        answer("httpdocs", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "httpdocs", true);
        rowAction(list, "http.txt", R.id.remoteCopyResource);
        answer("https.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "https.txt", true);
        rowAction(list, "https.txt", R.id.remoteRenameResource);
        answer("httpd.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "httpd.txt", true);
        rowAction(list, "http.txt", R.id.remoteDeleteResource);
        ok();
        waitForRow(list, "http.txt", false);
        assertTrue(peer.file("a/httpdocs").isDirectory());
        assertEquals("data of a/http.txt", read(peer.file("a/httpd.txt")));
        // Two entries remain in a: httpdocs and httpd.txt, since https.txt was renamed and
        // http.txt deleted.
        assertEquals(2, peer.file("a").list().length);
        assertEquals(Arrays.asList("a"), Arrays.asList(peer.root.list()));
    }

    @Test
    public void moveIntoAFolderMadeInTheChooser() throws Exception {
        startPeer("b.txt", "a/");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        rowAction(list, "b.txt", R.id.remoteMoveResource);
        // The move starts the folder chooser; it is built from the intent the browser sent.
        Intent sent = nextStarted(browser);
        RemoteFolderChooser chooser = Robolectric.buildActivity(RemoteFolderChooser.class, sent).setup().get();
        ListView dirs = chooser.getListView();
        waitForRow(dirs, "a", true);
        // The chooser lists folders only.
        assertEquals(-1, row(dirs, "b.txt"));
        // Inside a, the ".." row shows the chooser has entered it.
        enter(dirs, "a", "..");
        chooser.findViewById(R.id.tool_newfolder).performClick();
        answer("sub", DialogInterface.BUTTON_POSITIVE);
        waitForRow(dirs, "sub", true);
        shadowOf(dirs).performItemClick(row(dirs, "sub"));
        // Tapping sub enters it, so its row leaves the list; select then picks a/sub.
        waitForRow(dirs, "sub", false);
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());

        // The chooser's result is handed back to the browser, which asks to confirm the move.
        shadowOf(browser).receiveResult(sent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        ok();
        waitForRow(list, "b.txt", false);
        assertEquals("data of b.txt", read(peer.file("a/sub/b.txt")));
    }

    @Test
    public void moveChooserFallsBackToTheServerWhenTheFolderIsGone() throws Exception {
        startPeer("a/b.txt", "c/");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        enter(list, "a", "b.txt");
        // The folder the browser shows is removed on the peer, so the chooser cannot open it.
        otherClientDeletes("a/");
        rowAction(list, "b.txt", R.id.remoteMoveResource);
        RemoteFolderChooser chooser = Robolectric.buildActivity(RemoteFolderChooser.class, nextStarted(browser)).setup().get();
        waitForRow(chooser.getListView(), "c", true);
        // The chooser falls back to the server root: the server's name as title and its URL as the
        // current folder.
        assertEquals("Peer", chooser.getTitle().toString());
        assertEquals(peer.url(), ((TextView) chooser.findViewById(R.id.txtCurrentFolder)).getText().toString());
    }

    @Test
    public void sendEmailLinkAndView() throws Exception {
        startPeer("b.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        String url = peer.url() + "b.txt";
        rowAction(list, "b.txt", R.id.remoteSendResource);
        Intent chooser = nextStarted(browser);
        // Send wraps an ACTION_SEND intent in a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        // The stream is a local file holding the downloaded content.
        File local = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("data of b.txt", read(local));

        // Deleting the local copy means the e-mail action has to download it again, to the same
        // path.
        local.delete();
        rowAction(list, "b.txt", R.id.remoteEmailResource);
        Intent mail = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(local)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("data of b.txt", read(local));

        rowAction(list, "b.txt", R.id.remoteEmailLinkResource);
        Intent link = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link text is "WebDisk link:" followed by the file's remote URL.
        assertEquals("WebDisk link:\n" + url, link.getStringExtra(Intent.EXTRA_TEXT));

        rowAction(list, "b.txt", R.id.remoteViewResource);
        Intent view = nextStarted(browser);
        // View passes the remote URL itself with the type text/plain, with no local copy.
        assertEquals(Intent.ACTION_VIEW + " " + url + " text/plain", view.getAction() + " " + view.getDataString() + " " + view.getType());
        // no app takes it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent no
        // app takes, and the browser answers with a toast.
        rowAction(list, "b.txt", R.id.remoteViewResource);
        toast(browser, R.string.msg_cant_find_program_open);
    }

    @Test
    public void searchTheTreeAndOpenAHit() throws Exception {
        startPeer("top.txt", "a/x/g.txt", "a/x/gg.md", "a/h.txt");
        RemoteBrowser browser = openServer(peer.url());
        AutoCompleteTextView search = searchField(browser);
        // Suggestions list the files of the whole tree, not folders, after a first entry with an
        // empty name.
        assertEquals(Arrays.asList("", "g.txt", "gg.md", "h.txt", "top.txt"), names(search.getAdapter()));
        search.setText("G.T");
        // "G.T" matches only g.txt: the match ignores case, and gg.md, h.txt and top.txt hold no
        // "g.t".
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        ListView drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The drop-down list is laid out before the click so the row exists.
        layout(drop);
        shadowOf(drop).performItemClick(0);
        ListView list = browser.getListView();
        waitForRow(list, "gg.md", true);
        // Opening the hit shows its folder, x.
        assertEquals("x", browser.getTitle().toString());
        // Position 0 has no FSItem, then come "..", g.txt and gg.md.
        assertEquals(Arrays.asList(null, "..", "g.txt", "gg.md"), names(list.getAdapter()));
        // The field hides after a pick.
        waitFor(() -> search.getVisibility() == View.GONE);
    }

    @Test
    public void searchFallsBackToAFlatListing() throws Exception {
        startPeer("top.txt", "a/x/g.txt", "e/f/");
        try (Proxy proxy = new Proxy(peer.port)) {
            // a tree that holds no file
            RemoteBrowser browser = openServer(proxy.url());
            ListView list = browser.getListView();
            // Folder e holds only the empty folder f, so the tree gives no file to suggest.
            enter(list, "e", "f");
            // With no file found, suggestions fall back to the current folder's listing.
            assertEquals(Arrays.asList("..", "f"), names(searchField(browser).getAdapter()));
            // a server that refuses Depth: infinity
            proxy.refuseTree = true;
            // With Depth: infinity refused, the root's flat listing is offered instead.
            assertEquals(Arrays.asList("a", "e", "top.txt"), names(searchField(tapServer("Peer")).getAdapter()));
            // The refused PROPFIND was still tried; the request list is the failure message.
            assertTrue(proxy.requests.toString(), proxy.requests.contains("PROPFIND / infinity"));
        }
    }

    private static AutoCompleteTextView searchField(RemoteBrowser browser) throws Exception {
        // The field sits inside the list's view tree and is found there before the menu shows it.
        AutoCompleteTextView search = find(browser.getListView(), AutoCompleteTextView.class);
        shadowOf(browser).clickMenuItem(R.id.remoteSearch);
        search.requestFocus();
        // Suggestions load after the field is opened, so this waits until the adapter holds at
        // least one entry.
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        return search;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items stay null in the result; any other item must be an FSItem or the cast
            // throws ClassCastException.
            names.add(adapter.getItem(i) == null ? null : ((FSItem) adapter.getItem(i)).getName());
        }
        return names;
    }
}
