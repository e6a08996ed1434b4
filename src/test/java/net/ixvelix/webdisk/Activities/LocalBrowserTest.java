/*
 * Drives the local file browser under Robolectric against a folder tree that each test builds
 * under root with the write helper from AppTest. Each test opens the browser, acts through the
 * options menu, long-press items, dialogs and toolbar buttons, and then checks the listed rows,
 * the files on disk, the latest toast and the intents started. Work that finishes off the main
 * thread is awaited with waitFor, which idles the main looper again and again until its condition
 * holds or 20 seconds pass. Dialogs are answered in the order they open, so each step acts on the
 * dialog the step before it raised.
 */
package net.ixvelix.webdisk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDavPeer;
import net.ixvelix.webdisk.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing local storage and the file commands of its menus. */
@RunWith(RobolectricTestRunner.class)
public class LocalBrowserTest extends LocalBase {

    @Test
    public void browseFromTheServerScreen() throws Exception {
        write(new File(root, "x.txt"), "hi");
        // A dot file and an empty folder are laid out on purpose: the listing checked below leaves
        // out .hidden, and sdcard serves to show an empty listing.
        write(new File(root, ".hidden"), "h");
        write(new File(root, "d/inner.txt"), "i");
        new File(root, "sdcard").mkdirs();
        // WebDavPeer is closed by try-with-resources when the block ends, also when an assertion
        // fails inside it.
        try (WebDavPeer peer = new WebDavPeer()) {
            RemoteBrowser rb = connect(peer.url());
            shadowOf(rb).clickMenuItem(R.id.mnuLocalStorage);
            LocalBrowser b = next(rb, LocalBrowser.class);
            // the server's folder shows under the server's name; no ".." at its root
            assertEquals("Home NAS", b.getTitle().toString());
            // At the root, folders come before files and the dot file is not listed.
            assertEquals(Arrays.asList("d", "sdcard", "x.txt"), rows(b));
            click(b, "d");
            assertEquals("d", b.getTitle().toString());
            // Inside a subfolder, ".." is the first row, and clicking it returns to the parent.
            assertEquals(Arrays.asList("..", "inner.txt"), rows(b));
            click(b, "..");
            click(b, "sdcard");
            // The sdcard folder lists no rows at all, not even the ".." that d showed.
            assertEquals(Arrays.asList(), rows(b));
        }
    }

    @Test
    public void sortsFoldersFirstAndRefreshes() throws Exception {
        // The contents give the files sizes of 30, 1 and 10 bytes, chosen so that size order
        // differs from name order.
        File a = write(new File(root, "a.txt"), "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        File bee = write(new File(root, "B.txt"), "b");
        File c = write(new File(root, "c.txt"), "cccccccccc");
        File z = new File(root, "z"), m = new File(root, "m");
        z.mkdirs();
        m.mkdirs();
        // Times are milliseconds since the epoch; files and folders get separate stamps so that
        // date order differs from both name and size order.
        a.setLastModified(3000000L);
        bee.setLastModified(1000000L);
        c.setLastModified(2000000L);
        z.setLastModified(1000000L);
        m.setLastModified(2000000L);
        LocalBrowser b = open();
        // Name order puts folders first and ignores case, so B.txt falls between a.txt and c.txt.
        assertEquals(Arrays.asList("m", "z", "a.txt", "B.txt", "c.txt"), rows(b));
        shadowOf(b).clickMenuItem(R.id.mnuSortByFileSize);
        // By size the files run 1, 10 and 30 bytes, giving B.txt, c.txt, a.txt, while the folders
        // stay ahead in m, z order.
        assertEquals(Arrays.asList("m", "z", "B.txt", "c.txt", "a.txt"), rows(b));
        // Choosing a sort shows a toast with the sort's menu title.
        assertEquals(b.getString(R.string.menu_sort_by_filesize), ShadowToast.getTextOfLatestToast());
        shadowOf(b).clickMenuItem(R.id.mnuSortByDate);
        // By date, oldest first: z (1000000) before m (2000000), then B.txt, c.txt and a.txt at 1,
        // 2 and 3 million.
        assertEquals(Arrays.asList("z", "m", "B.txt", "c.txt", "a.txt"), rows(b));
        write(new File(root, "0.txt"), "new");
        b.findViewById(R.id.tool_refresh).performClick();
        // 0.txt carries the current time, so after the toolbar refresh it lands last under the
        // date sort chosen before.
        assertEquals(Arrays.asList("z", "m", "B.txt", "c.txt", "a.txt", "0.txt"), rows(b));
        shadowOf(b).clickMenuItem(R.id.mnuSortByFilename);
        shadowOf(b).clickMenuItem(R.id.mnuRefresh);
        // Back in name order, '0' sorts before letters, so 0.txt leads the files.
        assertEquals(Arrays.asList("m", "z", "0.txt", "a.txt", "B.txt", "c.txt"), rows(b));
    }

    @Test
    public void selectAllTicksFilesAndSwitchesTheMenu() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        new File(root, "d").mkdirs();
        LocalBrowser b = open();
        // Before anything is ticked, the options menu offers select all.
        assertNotNull(shadowOf(b).getOptionsMenu().findItem(R.id.mnuSelectAll));
        shadowOf(b).clickMenuItem(R.id.mnuSelectAll);
        // The selection is keyed by StringUtil.md5Hex, which is blank for every path: one entry.
        assertEquals(1, b.selectedItems.size());
        // Measuring and laying out the decor view at 480×800 makes the ListView build its row
        // views, so getChildAt can reach them.
        layout(b.getWindow().getDecorView());
        // Child 2 is the third row, b.txt, after d and a.txt; its checkbox shows the tick.
        assertTrue(((CheckBox) b.getListView().getChildAt(2).findViewById(R.id.file_selected)).isChecked());
        // Rebuilding the menu after a selection swaps the sort items for the selection items.
        b.invalidateOptionsMenu();
        idle();
        assertNotNull(shadowOf(b).getOptionsMenu().findItem(R.id.localMultiDeselect));
        assertNull(shadowOf(b).getOptionsMenu().findItem(R.id.mnuSortByDate));
        shadowOf(b).clickMenuItem(R.id.localMultiDeselect);
        assertEquals(0, b.selectedItems.size());
        layout(b.getWindow().getDecorView());
        // After deselect, the same row's checkbox is cleared as well.
        assertFalse(((CheckBox) b.getListView().getChildAt(2).findViewById(R.id.file_selected)).isChecked());
        check(b, "b.txt");
        assertEquals(1, b.selectedItems.size());
    }

    @Test
    public void opensEachFileTypeInItsViewer() throws Exception {
        // Each case gives a file name, the simple class name of the viewer it must start, and a
        // boolean extra that must be true, or null where no flag is checked.
        String[][] cases = {
            {"n.md", "GenericViewActivity", "markdown"}, {"t.csv", "GenericViewActivity", null},
            {"p.pdf", "GenericViewActivity", null}, {"s.java", "GenericViewActivity", "syntax"},
            {"x.txt", "GenericViewActivity", null}, {"w.html", "GenericViewActivity", null},
            {"i.png", "GenericViewActivity", "image"}, {"b.epub", "ePubViewActivity", null},
            {"o.odt", "DOCViewActivity", null}, {"w.docx", "DOCViewActivity", null},
            {"r.gpx", "MapViewActivity", null}, {"v.mp4", "MediaBrowser", null},
            {"a.mp3", "MediaBrowser", null}};
        for (String[] c : cases) {
            // Every file holds the same text; only the extension picks the viewer.
            write(new File(root, c[0]), "x");
        }
        // The .zzz extension has no viewer of its own.
        write(new File(root, "u.zzz"), "x");
        LocalBrowser b = open();
        for (String[] c : cases) {
            click(b, c[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the intent from its own click.
            Intent i = shadowOf(b).getNextStartedActivity();
            // The file name is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], "net.ixvelix.webdisk.Activities." + c[1], i.getComponent().getClassName());
            String path = new File(root, c[0]).getAbsolutePath();
            // The media viewers take the path under mediaPath and all others under url.
            assertEquals(path, i.hasExtra("url") ? i.getStringExtra("url") : i.getStringExtra("mediaPath"));
            // With null in c[2], both sides are false and nothing is checked.
            assertEquals(c[0], c[2] != null, c[2] != null && i.getBooleanExtra(c[2], false));
        }
        // no viewer of its own: the system is asked; with no app for it a toast tells so
        click(b, "u.zzz");
        Intent view = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "u.zzz")), view.getData());
        // With checkActivities on, the shadow refuses intents that no installed activity resolves,
        // so the second ACTION_VIEW fails and the browser shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(b, "u.zzz");
        assertEquals(b.getString(R.string.msg_cant_find_program_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsAFolderAndAnEmptyFile() throws Exception {
        LocalBrowser b = open();
        // The new-folder menu item first asks whether to make a folder or a file.
        shadowOf(b).clickMenuItem(R.id.mnuNewfolder);
        assertEquals(b.getString(R.string.msg_new_file_or_folder), message());
        // The positive button leads to a folder name and the neutral button to a file name, as the
        // checks below show.
        press(AlertDialog.BUTTON_POSITIVE);
        enter("n");
        // Creation is awaited by polling the rows, since the new entry shows up only after the
        // main looper has run.
        waitFor(() -> rows(b).contains("n"));
        assertTrue(new File(root, "n").isDirectory());
        shadowOf(b).clickMenuItem(R.id.mnuNewfolder);
        press(AlertDialog.BUTTON_NEUTRAL);
        enter("f.txt");
        waitFor(() -> rows(b).contains("f.txt"));
        // A new file is created empty.
        assertEquals(0, new File(root, "f.txt").length());
        // the toolbar asks with a single-choice list; an empty name creates nothing
        b.findViewById(R.id.tool_newfolder).performClick();
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the toolbar's single-choice list, confirmed with the positive button, leads to
        // the new-file prompt.
        shadowOf(choice).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(b.getString(R.string.msg_new_file), message());
        enter("");
        idle();
        assertEquals(Arrays.asList("n", "f.txt"), rows(b));
        // The empty name added nothing: root still holds only n and f.txt.
        assertEquals(2, root.list().length);
    }

    @Test
    public void renamesAndCopies() throws Exception {
        write(new File(root, "x.txt"), "abc");
        LocalBrowser b = open();
        longPress(b, "x.txt", R.id.localRenameResource);
        // The rename prompt opens with the current name filled in.
        assertEquals("x.txt", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        enter("y.txt");
        waitFor(() -> rows(b).contains("y.txt"));
        assertFalse(new File(root, "x.txt").exists());
        assertEquals(b.getString(R.string.resource_renamed), ShadowToast.getTextOfLatestToast());
        longPress(b, "y.txt", R.id.localRenameResource);
        // An empty new name leaves the file as it was.
        enter("");
        assertEquals(Arrays.asList("y.txt"), rows(b));
        longPress(b, "y.txt", R.id.localCopyResource);
        enter("z.txt");
        waitFor(() -> rows(b).contains("z.txt"));
        // A copy keeps the source file and duplicates its bytes.
        assertEquals("abc", read(new File(root, "y.txt")));
        assertEquals("abc", read(new File(root, "z.txt")));
        assertEquals(b.getString(R.string.resource_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyOrRenameOntoAFolderShowsTheError() throws Exception {
        write(new File(root, "x.txt"), "abc");
        write(new File(root, "d/inner.txt"), "i");
        LocalBrowser b = open();
        longPress(b, "x.txt", R.id.localCopyResource);
        // The target name d is an existing folder, so the copy here and the rename below both
        // fail.
        enter("d");
        // The error dialog appears only after the operation finishes, so the test waits until the
        // latest dialog carries the error title.
        waitFor(() -> b.getString(R.string.title_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The message is also the assertion message, so a failure shows what the dialog said.
        assertTrue(message(), message().contains("d"));
        // The error is dismissed before the next long press.
        press(AlertDialog.BUTTON_POSITIVE);
        longPress(b, "x.txt", R.id.localRenameResource);
        enter("d");
        waitFor(() -> b.getString(R.string.title_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("abc", read(new File(root, "x.txt")));
        assertEquals("i", read(new File(root, "d/inner.txt")));
        // Neither the copy nor the rename gave a success toast.
        assertFalse(b.getString(R.string.resource_renamed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.getString(R.string.resource_copied).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void movesIntoAFolderChosenInTheChooser() throws Exception {
        write(new File(root, "x.txt"), "abc");
        new File(root, "d/e").mkdirs();
        LocalBrowser b = open();
        // backing out of the chooser moves nothing
        longPress(b, "x.txt", R.id.localMoveResource);
        // Move asks for the destination by starting a folder chooser for a result; cancelling it
        // shows no dialog at all.
        Intent ask = shadowOf(b).getNextStartedActivityForResult().intent;
        shadowOf(b).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        longPress(b, "x.txt", R.id.localMoveResource);
        // Peeking reads the request without taking it off the queue.
        ask = shadowOf(b).peekNextStartedActivityForResult().intent;
        FileChooser chooser = next(b, FileChooser.class);
        // The chooser lists only folders: x.txt is absent, and e sits inside d.
        assertEquals(Arrays.asList("..", "d"), rows(chooser));
        shadowOf(chooser.getListView()).performItemClick(1);
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result intent is handed back to b by hand under the request the browser
        // started.
        shadowOf(b).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        assertEquals(b.getString(R.string.msg_sure_move), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // Once the move finishes, only d is left at the root.
        waitFor(() -> rows(b).equals(Arrays.asList("d")));
        assertEquals("abc", read(new File(root, "d/x.txt")));
        assertEquals(b.getString(R.string.resource_moved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesAFolderWithItsContentsAndTheSelectedFiles() throws Exception {
        write(new File(root, "d/e/f.txt"), "f");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "c.txt"), "c");
        LocalBrowser b = open();
        // The folder d still holds e/f.txt, so the delete has to remove a nested tree.
        longPress(b, "d", R.id.localDeleteResource);
        assertEquals(b.getString(R.string.msg_sure_delete_resource), message());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !rows(b).contains("d"));
        assertFalse(new File(root, "d").exists());
        assertEquals(b.getString(R.string.resource_deleted), ShadowToast.getTextOfLatestToast());
        check(b, "a.txt");
        check(b, "c.txt");
        shadowOf(b).clickMenuItem(R.id.localMultiDeleteResource);
        assertEquals(b.getString(R.string.msg_sure_delete_multi_resource), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // one blank selection key: the last ticked file is the one deleted
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows(b));
        assertEquals(0, b.selectedItems.size());
        // a ticked folder goes with its contents
        write(new File(root, "g/h.txt"), "h");
        // The listing is refreshed so that g is there to tick.
        b.refresh();
        check(b, "g");
        shadowOf(b).clickMenuItem(R.id.localMultiDeleteResource);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "g").exists());
        // an item gone from disk since the listing cannot be deleted: the error is shown
        new File(root, "b.txt").delete();
        longPress(b, "b.txt", R.id.localDeleteResource);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> b.getString(R.string.title_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The error dialog carries this fixed English message.
        assertEquals("Unable to delete resource!", message());
    }

    /**
     * Native graphics mode makes Bitmap really encode and decode PNG pixels, which the thumbnail
     * code reads back from the file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailOfAnImageAlreadyOfTheThumbnailSizeKeepsItsBitmap() throws Exception {
        // write creates the empty file and its parent folder; the PNG bytes then overwrite it.
        File png = write(new File(root, "icon.png"), "");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The image is 48×48, the same size as the thumbnail requested below, so no scaling is
            // needed.
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapDrawable thumb = FileUtils.createThumbnail(RuntimeEnvironment.getApplication(), png.getPath(), 48, 48);
        assertFalse(thumb.getBitmap().isRecycled());
        assertEquals(48, thumb.getBitmap().getWidth());
    }
}
