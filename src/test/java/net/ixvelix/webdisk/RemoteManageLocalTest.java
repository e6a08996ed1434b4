/*
 * Robolectric tests that drive the app's activities through menu clicks, dialogs and list taps,
 * then check what each action left in AppSettings, in local storage or on the peer's disk.
 * Bookmark tests add a mark from the current folder, move away, and tap the mark to come back. The
 * handIn helper builds the incoming intent, starts WebDAVNav and returns the dialog that asks
 * where the file goes; each hand-in test then answers it and follows the upload or save through
 * the activities. Two nested content providers answer the app's queries: one with a single browser
 * bookmark, one with a named shared file.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.ixvelix.webdisk.Activities.FileChooser;
import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.WebBrowser;
import net.ixvelix.webdisk.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks of remote folders, local folders and web pages, a file handed in by another app
 * (upload, save or ignore) and the shared file and folder chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManageLocalTest extends RemoteManageBase {

    /** The system browser's bookmarks, as its provider answers the app's query. */
    public static class BrowserBookmarks extends ContentProvider {
        /**
         * Ignores the uri, selection and arguments and returns one row of three values under
         * whatever projection the caller passes; MatrixCursor.addRow throws
         * IllegalArgumentException unless that projection has exactly three columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "Docs", "http://127.0.0.1:9/docs"});
            return c;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other operations change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The sending app: it shares the storage's s.txt as content://sender/s, named "Notes.txt". */
    public static class Sender extends BrowserBookmarks {
        /**
         * Only the display name is answered: a single-value row, so the caller's projection must
         * have one column. "Notes.txt" is the name the app later gives the cached copy, the upload
         * and the local save.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"Notes.txt"});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri and mode are ignored; every open reads s.txt, which handIn writes before
            // starting the app, and a missing file makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), "s.txt"),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Opens the bookmarks from the menu item and returns the dialog's list. */
    private static ListView bookmarks(Activity activity, int menuId) {
        // The menu click opens the bookmark dialog, so the latest dialog is that one and its list
        // holds the marks.
        shadowOf(activity).clickMenuItem(menuId);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    /** Checks the dialog's label, then taps Add. */
    private static void addBookmark(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The label shows what is being bookmarked; its wording differs between remote folders and
        // local folders.
        assertEquals(label, ((TextView) d.findViewById(R.id.bookmarkUrl)).getText().toString());
        d.findViewById(R.id.addBookmarkButton).performClick();
        // Tapping Add must also close the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void bookmarksOfRemoteFoldersPerServer() throws Exception {
        startPeer("a/x.txt", "top.txt");
        // A second server points at the peer's folder a/, so a mark stored by URL rather than per
        // server would show up under it as well.
        addServer("Other", peer.url() + "a/");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();
        enter(list, "a", "x.txt");
        bookmarks(browser, R.id.remoteBookmarks);
        // The remote label is the folder's path relative to the server root.
        addBookmark("URL: a/");
        // Going back up first makes the later tap on the mark the only way the browser can return
        // to a.
        enter(list, "..", "top.txt");
        ListView marks = bookmarks(browser, R.id.remoteBookmarks);
        shadowOf(marks).performItemClick(0);
        waitForRow(list, "x.txt", true);
        assertEquals("a", browser.getTitle().toString());

        // The other server's list is empty although it points at the very folder that was
        // bookmarked.
        assertEquals(0, bookmarks(tapServer("Other"), R.id.remoteBookmarks).getCount());
        marks = bookmarks(tapServer("Peer"), R.id.remoteBookmarks);
        assertEquals(1, marks.getCount());
        // getView with no view to reuse builds a fresh row for item 0, whose delete button removes
        // that mark and updates the list's count.
        marks.getAdapter().getView(0, null, marks).findViewById(R.id.deleteButton).performClick();
        assertEquals(0, marks.getCount());
        // The settings hold no marks afterwards, so the delete also reaches stored settings, not
        // just the adapter.
        assertTrue(AppSettings.getInstance().getBookmarks(false).isEmpty());
    }

    @Test
    public void bookmarksOfLocalFoldersAndWebPages() throws Exception {
        startPeer("top.txt");
        RemoteBrowser browser = openServer(peer.url());
        // The folder is made under the current server's local path (the true variant), where
        // LocalBrowser opens.
        File l = new File(AppSettings.getInstance().getCurrentServer().getLocalPath(true), "l");
        l.mkdirs();
        new File(l, "in.txt").createNewFile();
        shadowOf(browser).clickMenuItem(R.id.mnuLocalStorage);
        // Robolectric does not start the activity the menu asked for; nextStarted takes that
        // intent and the local browser is built from it.
        LocalBrowser local = Robolectric.buildActivity(LocalBrowser.class, nextStarted(browser)).setup().get();
        ListView files = local.getListView();
        enter(files, "l", "in.txt");
        bookmarks(local, R.id.mnuLocalBookmarks);
        // A local label is "Folder: " followed by the absolute path.
        addBookmark("Folder: " + l.getPath());
        enter(files, "..", "l");
        ListView marks = bookmarks(local, R.id.mnuLocalBookmarks);
        // The local mark is listed, yet getBookmarks(false) stays empty, so local marks are kept
        // apart from that list.
        assertEquals(1, marks.getCount());
        assertTrue(AppSettings.getInstance().getBookmarks(false).isEmpty());
        shadowOf(marks).performItemClick(0);
        waitForRow(files, "in.txt", true);

        // web pages come from the system browser's bookmarks
        Robolectric.setupContentProvider(BrowserBookmarks.class, "browser");
        shadowOf(local).clickMenuItem(R.id.mnuBrowser);
        WebBrowser web = Robolectric.buildActivity(WebBrowser.class, nextStarted(local)).setup().get();
        // Item 0 is the provider's only row; tapping it loads that row's URL in the page's
        // WebView.
        shadowOf(bookmarks(web, R.id.mnuBookmarks)).performItemClick(0);
        assertEquals("http://127.0.0.1:9/docs", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /**
     * Starts WebDAVNav with the file s.txt handed in by another app (by Sender when content);
     * returns the help dialog.
     */
    private AlertDialog handIn(String action, boolean content) throws Exception {
        startPeer("top.txt");
        File shared = new File(Environment.getExternalStorageDirectory(), "s.txt");
        // The content "shared" is what each hand-in test later expects to find on the peer or in
        // local storage.
        Files.write(shared.toPath(), "shared".getBytes());
        // A content URI is served only if Sender is registered under the authority "sender" before
        // this call.
        Uri uri = content ? Uri.parse("content://sender/s") : Uri.fromFile(shared);
        Intent intent = new Intent(action);
        // ACTION_SEND carries the file as the EXTRA_STREAM extra; every other action (VIEW here)
        // carries it as the intent's data.
        if (action.equals(Intent.ACTION_SEND)) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, "text/plain");
        }
        // The server is added before the app starts so the positive answer leads to a list holding
        // "Peer".
        addServer("Peer", peer.url());
        startNav(intent);
        // For a content URI the dialog names a copy in the cache folder under the provider's
        // display name; for a file URI it names the file itself.
        String shown = content ? new File(nav.getCacheDir(), "Notes.txt").getPath() : shared.getPath();
        // Dialogs are matched by their message instead of taking the latest one, and the matching
        // dialog must carry the send-to title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && shown.equals(shadowOf((AlertDialog) d).getMessage())) {
                assertEquals(nav.getString(R.string.title_send_to), shadowOf((AlertDialog) d).getTitle());
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no help dialog");
    }

    @Test
    public void handedInFileIsUploaded() throws Exception {
        // The positive answer keeps WebDAVNav open so a server can be chosen.
        press(handIn(Intent.ACTION_SEND, false), DialogInterface.BUTTON_POSITIVE);
        assertFalse(nav.isFinishing());
        RemoteBrowser browser = tapServer("Peer");
        // no name: nothing is sent
        shadowOf(browser).clickMenuItem(R.id.openWithUploadFile);
        answer("", DialogInterface.BUTTON_POSITIVE);
        // After the empty answer the latest dialog is still titled for upload, so nothing else was
        // started.
        assertEquals(browser.getString(R.string.title_upload_file), latestTitle());
        shadowOf(browser).clickMenuItem(R.id.openWithUploadFile);
        // The name field is filled in from the handed-in file's name.
        assertEquals("s.txt", find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        ok();
        // The browser finishes once the upload has been written.
        waitFor(browser::isFinishing);
        assertEquals("shared", read(peer.file("s.txt")));
        // back in WebDAVNav, the app hands over to the calling app
        navController.pause().resume();
        assertTrue(nav.isFinishing());
        assertNull(AppSettings.getInstance().getRootPath());
    }

    @Test
    public void handedInFileIsSavedIntoALocalFolder() throws Exception {
        press(handIn(Intent.ACTION_VIEW, false), DialogInterface.BUTTON_POSITIVE);
        RemoteBrowser browser = tapServer("Peer");
        // The upload item is offered for ACTION_VIEW as well as for ACTION_SEND.
        assertTrue(menuHas(browser, R.id.openWithUploadFile));
        shadowOf(browser).clickMenuItem(R.id.mnuLocalStorage);
        LocalBrowser local = Robolectric.buildActivity(LocalBrowser.class, nextStarted(browser)).setup().get();
        shadowOf(local).clickMenuItem(R.id.openWithSaveFile);
        answer("saved.txt", DialogInterface.BUTTON_POSITIVE);
        waitFor(local::isFinishing);
        // The save goes to the server's local path in its false variant, not to the folder
        // LocalBrowser was opened on.
        assertEquals("shared", read(new File(AppSettings.getInstance().getCurrentServer().getLocalPath(false), "saved.txt")));
        // Cycling the browser through restart makes it finish too, and WebDAVNav follows on its
        // next resume, so the chain unwinds back to the calling app.
        browserController.pause().stop().restart().start();
        assertTrue(browser.isFinishing());
        navController.pause().resume();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void handedInContentIsUploadedAndSavedUnderItsName() throws Exception {
        // Registered under "sender", the authority of the URI handIn passes for content.
        Robolectric.setupContentProvider(Sender.class, "sender");
        press(handIn(Intent.ACTION_SEND, true), DialogInterface.BUTTON_POSITIVE);
        RemoteBrowser browser = tapServer("Peer");
        shadowOf(browser).clickMenuItem(R.id.openWithUploadFile);
        // Accepting the prefilled name uploads under the provider's display name, not the URI's
        // last segment "s".
        ok();
        waitFor(browser::isFinishing);
        assertEquals("shared", read(peer.file("Notes.txt")));
        // and saved into a local folder, from the server opened again
        RemoteBrowser again = tapServer("Peer");
        shadowOf(again).clickMenuItem(R.id.mnuLocalStorage);
        LocalBrowser local = Robolectric.buildActivity(LocalBrowser.class, nextStarted(again)).setup().get();
        shadowOf(local).clickMenuItem(R.id.openWithSaveFile);
        // The save dialog is prefilled with the same display name.
        ok();
        waitFor(local::isFinishing);
        assertEquals("shared", read(new File(AppSettings.getInstance().getCurrentServer().getLocalPath(false), "Notes.txt")));
    }

    @Test
    public void handedInFileIsIgnored() throws Exception {
        // The negative answer ends WebDAVNav at once and leaves no root path behind.
        press(handIn(Intent.ACTION_SEND, false), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(nav.isFinishing());
        assertNull(AppSettings.getInstance().getRootPath());
    }

    @Test
    public void folderChooserMakesAndPicksAFolder() throws Exception {
        File l = new File(Environment.getExternalStorageDirectory(), "l");
        // mkdirs makes both l and l/sub.
        new File(l, "sub").mkdirs();
        new File(l, "f.txt").createNewFile();
        // as LocalBrowser asks for a folder to move an item into
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooser.class)
                .putExtra("currentDir", l.getPath()).putExtra("tag", 3).putExtra("folderChooser", true);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
        ListView list = chooser.getListView();
        // In folder mode files get no row, which is why f.txt is absent.
        assertEquals(2, list.getCount());
        assertEquals(-1, row(list, "f.txt"));
        chooser.findViewById(R.id.tool_newfolder).performClick();
        // An empty name makes no folder: only "made" later raises the count from 2 to 3.
        answer("", DialogInterface.BUTTON_POSITIVE);
        chooser.findViewById(R.id.tool_newfolder).performClick();
        answer("made", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "made", true);
        assertEquals(3, list.getCount());
        assertEquals(chooser.getString(R.string.folder_created), ShadowToast.getTextOfLatestToast());
        // Tapping the new folder enters it, and select then returns the folder the chooser is in.
        shadowOf(list).performItemClick(row(list, "made"));
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // Path and tag are joined into one string so a failure shows both values, here l/made and
        // 3.
        assertEquals(new File(l, "made").getPath() + " 3", result.getStringExtra("filePath") + " " + result.getIntExtra("tag", -1));
    }

    @Test
    public void fileChooserReturnsTheLastTickedFile() throws Exception {
        File l = new File(Environment.getExternalStorageDirectory(), "up");
        l.mkdirs();
        for (String n : new String[] {"a.txt", "b.txt", "c.txt"}) {
            new File(l, n).createNewFile();
        }
        // as RemoteBrowser asks for files to upload
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooser.class).putExtra("currentDir", l.getPath());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
        // The upload item stays hidden until a file is ticked.
        assertFalse(menuHas(chooser, R.id.localMultiUpload));
        tick(chooser.getListView(), "a.txt");
        tick(chooser.getListView(), "c.txt");
        // The menu click ends the chooser with a result listing the ticked paths under "fileList".
        shadowOf(chooser).clickMenuItem(R.id.localMultiUpload);
        // the ticks are keyed by StringUtil.md5Hex, which is blank for every path: one is kept
        List<String> chosen = shadowOf(chooser).getResultIntent().getStringArrayListExtra("fileList");
        assertEquals(Arrays.asList(new File(l, "c.txt").getPath()), chosen);
        // asked without a folder, the chooser closes
        intent = new Intent(RuntimeEnvironment.getApplication(), FileChooser.class).putExtra("tag", 1);
        // Without "currentDir" the chooser finishes during setup.
        assertTrue(Robolectric.buildActivity(FileChooser.class, intent).setup().get().isFinishing());
    }
}
