/*
 * Runs sync pairs end to end against the WebDAV peer. pair stores one pair for the test's server.
 * run taps a sync-screen row's sync button and returns the preview that starts, or null when a
 * dialog answers instead. syncNow confirms the run from a preview and waits for the preview to
 * finish. Files are written to both sides beforehand, previews are read as the texts of their
 * rows, and the two sides' files are compared afterwards; assertNoChanges then expects the
 * no-changes message from a further run.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.ixvelix.webdisk.Activities.SyncEditActivity;
import net.ixvelix.webdisk.Activities.SyncPreviewActivity;
import net.ixvelix.webdisk.Activities.SyncViewActivity;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSSyncItem;
import net.ixvelix.webdisk.models.ListEntry;
import net.ixvelix.webdisk.models.Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sync run from the sync screen's row button, its preview and its result. */
@RunWith(RobolectricTestRunner.class)
public class SyncRunTest extends SyncTestBase {
    /**
     * Holds the sync screen's intent. pair sets it, every run() reuses it, and
     * refusedLoginAndServerGone takes a new one after updating the server row.
     */
    private Intent syncScreen;

    /**
     * Creates the peer's data folder on disk and stores a pair linking it to the local temporary
     * folder, with the given direction and deletion flag. The tests show type 0 copying both ways,
     * type 1 only from the server and type 2 only to the server.
     */
    private Sync pair(int type, boolean delete) throws Exception {
        syncScreen = syncButtonIntent();
        peer.file("data").mkdirs();
        Sync s = new Sync(site.getRowId());
        s.setName("Data");
        s.setRemoteUri("/data");
        s.setLocalUri(local.getPath());
        s.setType(type);
        s.setAllowDelete(delete);
        AppSettings.getInstance().saveSync(s, false);
        return s;
    }

    /** Sync screen → the first row's sync button. */
    private SyncPreviewActivity run() throws Exception {
        SyncViewActivity view = Robolectric.buildActivity(SyncViewActivity.class, syncScreen).setup().get();
        ListView list = view.getListView();
        return run(view, list.getAdapter().getView(0, null, list));
    }

    /** A row's sync button; returns the preview it opens, or null for a dialog. */
    private static SyncPreviewActivity run(SyncViewActivity view, View row) throws Exception {
        // Clears the latest dialog, so a dialog left over from an earlier run cannot satisfy the
        // wait below.
        ShadowDialog.reset();
        row.findViewById(R.id.syncButton).performClick();
        // Ends on either a started activity or a message dialog. A ProgressDialog is itself an
        // AlertDialog, so it is excluded as an outcome.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null || (ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        // This is null when the run answered with a dialog, which the caller then reads with
        // dialogMessage.
        Intent preview = shadowOf(view).getNextStartedActivity();
        return preview == null ? null : Robolectric.buildActivity(SyncPreviewActivity.class, preview).setup().get();
    }

    private static List<String> texts(ListActivity a) {
        // Laying out the window gives the list its child views for collectTexts to read.
        layout(a.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        collectTexts(a.getListView(), texts);
        return texts;
    }

    /** Menu Sync now, confirmed; waits until the preview closes itself. */
    private static void syncNow(SyncPreviewActivity preview) throws Exception {
        shadowOf(preview).clickMenuItem(R.id.mnuSyncNow);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The preview finishes itself after the sync. RESULT_OK is the result that a parent
        // preview or editor receives.
        waitFor(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A further run: both sides and the saved state agree. */
    private void assertNoChanges() throws Exception {
        // A run with nothing to do shows a message dialog instead of a preview.
        assertEquals(null, run());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_no_sync_changes), dialogMessage());
    }

    @Test
    public void newFilesOnEachSide() throws Exception {
        pair(0, false);
        write(new File(local, "a.txt"), "phone");
        write(peer.file("data/b.txt"), "server");
        write(peer.file("data/sub/n.txt"), "nested");
        write(new File(local, "same.txt"), "same");
        // same.txt holds the same text on both sides and appears in neither count.
        write(peer.file("data/same.txt"), "same");

        SyncPreviewActivity preview = run();
        // Three new entries come from the server (the folder sub, b.txt and sub/n.txt) and one
        // comes from the phone (a.txt).
        assertEquals("[New files, 3 new file(s), 3 selected / , 1 new file(s), 1 selected / ]", texts(preview).toString());
        // the server's new folder unchecked (its file follows) waits for the next run
        SyncPreviewActivity fromServer = open(preview, "remote_new");
        List<String> names = texts(fromServer);
        // The folder is listed first, and b.txt comes before the file inside the folder.
        assertTrue(names.toString(), names.indexOf("sub") == 0 && 0 < names.indexOf("b.txt") && names.indexOf("b.txt") < names.indexOf("n.txt"));
        ((CheckBox) fromServer.getListView().getChildAt(0).findViewById(R.id.file_selected)).performClick();
        // Finishing the level-1 preview returns to level 0, whose Sync now then copies a.txt and
        // b.txt but not sub.
        fromServer.finish();
        syncNow(preview);
        assertEquals("phone", read(peer.file("data/a.txt")));
        assertEquals("server", read(new File(local, "b.txt")));
        assertFalse(new File(local, "sub").exists());

        preview = run();
        // Two entries are left over: the folder sub and n.txt.
        assertEquals("[New files, 2 new file(s), 2 selected / ]", texts(preview).toString());
        syncNow(preview);
        assertEquals("nested", read(new File(local, "sub/n.txt")));
        assertNoChanges();
    }

    @Test
    public void uncheckingAFileLeavesItsLongerNamedSibling() throws Exception {
        pair(0, false);
        write(peer.file("data/a.txt"), "a");
        // a.txt is a string prefix of a.txt.bak and sorts first, so row 0 is the one unchecked
        // below.
        write(peer.file("data/a.txt.bak"), "bak");

        SyncPreviewActivity preview = run();
        SyncPreviewActivity fromServer = open(preview, "remote_new");
        ListView list = fromServer.getListView();
        layout(fromServer.getWindow().getDecorView());
        assertEquals("a.txt", ((FSSyncItem) list.getAdapter().getItem(0)).getName());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.file_selected)).performClick();
        // After the click the sibling row is flagged by isDirty, and the sync then copies
        // a.txt.bak but not a.txt.
        assertTrue(((FSSyncItem) list.getAdapter().getItem(1)).isDirty());
        fromServer.finish();
        syncNow(preview);
        assertFalse(new File(local, "a.txt").exists());
        assertEquals("bak", read(new File(local, "a.txt.bak")));
    }

    /** Level 0: the check box of a category row. */
    private static void tick(SyncPreviewActivity preview, int position) {
        // Positions count header rows too. In the first layout of changesConflictAndDeletes, rows
        // 1 and 2 are the changed-file categories and row 4 is the conflicts. In its deletes
        // layout, rows 3 and 4 are the two deleted categories.
        layout(preview.getWindow().getDecorView());
        ((CheckBox) preview.getListView().getChildAt(position).findViewById(R.id.syncSelected)).performClick();
    }

    /** Level 0 → the row of a category: the level-1 preview it opens. */
    private static SyncPreviewActivity open(SyncPreviewActivity preview, String category) {
        ListView list = preview.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Category rows are HashMaps whose filter entry names the category, and the instanceof
            // test skips the header rows.
            if (row instanceof HashMap && category.equals(((ListEntry) ((HashMap) row).get("filter")).getValueAsString())) {
                list.performItemClick(null, i, i);
                // The tap starts a level-1 preview, which is built here from the intent it sent.
                return Robolectric.buildActivity(SyncPreviewActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
            }
        }
        // No row matched, so the test fails with the category as the message.
        throw new AssertionError(category);
    }

    @Test
    public void changesConflictAndDeletes() throws Exception {
        Sync s = pair(0, false);
        // Writes seven files with the same text on each side; two of them sit in the folders fd
        // and gd.
        for (String n : new String[] { "c", "d", "e", "f", "g", "fd/x", "gd/y" }) {
            write(new File(local, n + ".txt"), "base " + n);
            write(peer.file("data/" + n + ".txt"), "base " + n);
        }
        // Both sides are equal at this point, so the edits below are the only differences the next
        // run can find.
        assertNoChanges();
        write(new File(local, "c.txt"), "phone edit c");
        // c changes on the phone, d on the server and e on both sides, which makes the conflict. f
        // and fd are deleted on the phone, and g.txt and gd are deleted on the server.
        remote("data/d.txt", "server edit d");
        write(new File(local, "e.txt"), "phone e");
        remote("data/e.txt", "server edit e");
        new File(local, "f.txt").delete();
        new File(local, "fd/x.txt").delete();
        new File(local, "fd").delete();
        remote("data/g.txt", null);
        remote("data/gd/", null);

        // deletes refused: changed on each side and the conflict only
        SyncPreviewActivity preview = run();
        List<String> rows = texts(preview);
        // With deletion off, the deletions are not listed. The preview shows one change per side
        // and one conflict, and the conflict starts unselected.
        assertEquals(Arrays.asList("Changed files", "1 changed file(s)", "1 selected / ", "1 changed file(s)", "1 selected / ",
                "Conflicts", "1 file(s) in conflict", "0 selected"), rows);
        // uncheck the server's changed files: they wait for the next run
        tick(preview, 1);
        // The unticked category now shows 0 selected, so d.txt is not downloaded in this run.
        assertTrue(texts(preview).toString(), texts(preview).contains("0 selected"));

        // the conflict: its info names both copies; a tap takes the server's copy
        SyncPreviewActivity conflicts = open(preview, "conflicts");
        ListView list = conflicts.getListView();
        layout(conflicts.getWindow().getDecorView());
        // Entry 0 of the row's context menu opens an info dialog.
        list.showContextMenuForChild(list.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        List<String> lines = new ArrayList<>();
        layout(info.getWindow().getDecorView());
        collectTexts(info.getWindow().getDecorView(), lines);
        // The info dialog shows the server URL and the local path of e.txt.
        assertTrue(lines.toString(), lines.contains(peer.url() + "data/e.txt") && lines.contains(new File(local, "e.txt").getPath()));
        info.dismiss();
        list.performItemClick(list.getChildAt(0), 0, 0);
        syncNow(conflicts);
        // The conflicts preview's RESULT_OK is handed to level 0, which then finishes as well.
        shadowOf(preview).receiveResult(conflicts.getIntent(), Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing());

        assertEquals("phone edit c", read(peer.file("data/c.txt")));
        // d.txt was unticked, so the phone keeps its old text, and the deletions on both sides
        // were ignored.
        assertEquals("base d", read(new File(local, "d.txt")));
        assertEquals("server edit e", read(new File(local, "e.txt")));
        assertTrue(peer.file("data/f.txt").exists() && peer.file("data/fd/x.txt").exists());
        assertTrue(new File(local, "g.txt").exists() && new File(local, "gd/y.txt").exists());

        // deletes allowed: the held server change and both deletions
        s.setAllowDelete(true);
        AppSettings.getInstance().saveSync(s, false);
        preview = run();
        // The held d.txt change is offered again. Each side has three deletions: f.txt, fd and
        // fd/x.txt on the phone, and g.txt, gd and gd/y.txt on the server.
        assertEquals(Arrays.asList("Changed files", "1 changed file(s)", "1 selected / ",
                "Deleted files", "3 deleted file(s)", "0 selected", "3 deleted file(s)", "0 selected"), texts(preview));
        // deletions are listed unchecked: check both categories
        tick(preview, 3);
        // Rows 3 and 4 are the two deleted categories, and both start with 0 selected.
        tick(preview, 4);
        assertEquals("[Changed files, 1 changed file(s), 1 selected / , Deleted files, 3 deleted file(s), 3 selected / , "
                + "3 deleted file(s), 3 selected / ]", texts(preview).toString());
        syncNow(preview);
        assertEquals("server edit d", read(new File(local, "d.txt")));
        // The phone's deletions are carried to the server, and the server's deletions to the
        // phone.
        assertFalse(peer.file("data/f.txt").exists() || peer.file("data/fd").exists());
        assertFalse(new File(local, "g.txt").exists() || new File(local, "gd").exists());
        assertNoChanges();
    }

    @Test
    public void contributeOneLevelIntoAFolderWithASpace() throws Exception {
        // Uses type 2 with level 1, into a remote folder whose name has a space. Only top-level
        // phone files go up, and nothing comes down.
        Sync s = pair(2, false);
        s.setRemoteUri("/my docs");
        s.setLevel(1);
        AppSettings.getInstance().saveSync(s, false);
        write(new File(local, "a b.txt"), "phone");
        write(new File(local, "sub/deep.txt"), "deep");
        write(peer.file("my docs/r.txt"), "server");

        SyncPreviewActivity preview = run();
        // Only a b.txt is counted: sub/deep.txt lies below level 1, and the server's r.txt is not
        // offered.
        assertEquals("[New files, 1 new file(s), 1 selected / ]", texts(preview).toString());
        syncNow(preview);
        assertEquals("phone", read(peer.file("my docs/a b.txt")));
        assertFalse(peer.file("my docs/sub").exists());
        assertFalse(new File(local, "r.txt").exists());
        assertNoChanges();
    }

    @Test
    public void subscribeTakesTheServersCopyOfAConflict() throws Exception {
        // Type 1 lists the differing e.txt as changed rather than as a conflict, and the server's
        // copy overwrites the phone's; mine.txt stays local.
        pair(1, false);
        write(new File(local, "e.txt"), "phone version");
        write(peer.file("data/e.txt"), "server");
        write(new File(local, "mine.txt"), "stays on the phone");

        SyncPreviewActivity preview = run();
        assertEquals("[Changed files, 1 changed file(s), 1 selected / ]", texts(preview).toString());
        syncNow(preview);
        assertEquals("server", read(new File(local, "e.txt")));
        assertFalse(peer.file("data/mine.txt").exists());
        assertNoChanges();
    }

    @Test
    public void refusedLoginAndServerGone() throws Exception {
        // A wrong password makes the run answer with the authentication message instead of a
        // preview.
        site.setPassword("wrong");
        AppSettings.getInstance().updateServer(site);
        pair(0, false);
        assertEquals(null, run());
        assertEquals("Authentication required", dialogMessage());
        // The peer is stopped and the password restored, then a new intent is taken from the
        // server list before the next run.
        peer.close();
        site.setPassword(WebDavPeer.PASSWORD);
        AppSettings.getInstance().updateServer(site);
        syncScreen = syncButtonIntent();
        assertEquals(null, run());
        // The message names the peer URL without its trailing slash.
        assertEquals("Connection to " + peer.url().replaceAll("/$", "") + " refused", dialogMessage());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void conflictKeepsThePhoneCopyFromTheEditorsPreview() throws Exception {
        pair(0, false);
        write(new File(local, "e.txt"), "phone version");
        write(peer.file("data/e.txt"), "server");

        // This path goes through the editor's Preview menu instead of the row's sync button.
        SyncViewActivity view = Robolectric.buildActivity(SyncViewActivity.class, syncScreen).setup().get();
        view.getListView().performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        SyncEditActivity edit = Robolectric.buildActivity(SyncEditActivity.class, editIntent).setup().get();
        shadowOf(edit).clickMenuItem(R.id.mnuPreview);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent previewIntent = shadowOf(edit).getNextStartedActivity();
        SyncPreviewActivity preview = Robolectric.buildActivity(SyncPreviewActivity.class, previewIntent).setup().get();
        // A conflict starts unselected, so the level-0 count is 0.
        assertEquals("[Conflicts, 1 file(s) in conflict, 0 selected]", texts(preview).toString());

        // undecided conflict: nothing to sync yet
        shadowOf(preview).clickMenuItem(R.id.mnuSyncNow);
        // Nothing is selected, so Sync now shows a message, and the negative button dismisses it.
        assertEquals(edit.getString(R.string.msg_no_sync_files_selected), dialogMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // tapped twice: unchecked, the phone's copy wins
        SyncPreviewActivity conflicts = open(preview, "conflicts");
        // The first tap takes the server's copy, and the second unchecks the row, which keeps the
        // phone's copy.
        conflicts.getListView().performItemClick(null, 0, 0);
        conflicts.getListView().performItemClick(null, 0, 0);
        syncNow(conflicts);
        // Results go up the chain, from conflicts to preview and from preview to editor, and both
        // then finish.
        shadowOf(preview).receiveResult(conflicts.getIntent(), Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing() && edit.isFinishing());
        assertEquals("phone version", read(peer.file("data/e.txt")));
        // The phone's text is now on both sides.
        assertEquals("phone version", read(new File(local, "e.txt")));
        assertNoChanges();
    }

    @Test
    public void aRecycledRowRunsItsOwnPair() throws Exception {
        pair(0, false);
        // Adds a second pair for /other and local/other; only the server holds o.txt.
        Sync other = new Sync(site.getRowId());
        other.setRemoteUri("/other");
        other.setLocalUri(new File(local, "other").getPath());
        AppSettings.getInstance().saveSync(other, false);
        write(peer.file("other/o.txt"), "other");

        SyncViewActivity view = Robolectric.buildActivity(SyncViewActivity.class, syncScreen).setup().get();
        ListView list = view.getListView();
        // scrolled: the list hands the first row's view to the second pair
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // The view built for row 0 is passed as the convertView for row 1, as a scrolled list
        // would do, and its sync button must run the second pair.
        SyncPreviewActivity preview = run(view, row);
        assertTrue(preview != null);
        syncNow(preview);
        // o.txt arriving in local/other shows that the reused row ran the second pair.
        assertEquals("other", read(new File(local, "other/o.txt")));
    }
}
