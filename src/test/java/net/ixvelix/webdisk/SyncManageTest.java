/*
 * Drives the sync-pair screens the way a user would, under Robolectric. The sync screen is opened
 * from the server row's sync button, and its add footer and its rows start the editor. Each
 * chooser the editor starts is built from the intent it sent, and its result is handed back with
 * deliver. Preferences are tapped through clickPref, and dialogs are answered through press, which
 * idles the main looper so queued clicks run. After each save the sync screen is paused and
 * resumed, and the stored pairs are read back from AppSettings to check what was saved, reset and
 * deleted.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.ixvelix.webdisk.Activities.FileChooser;
import net.ixvelix.webdisk.Activities.RemoteFolderChooser;
import net.ixvelix.webdisk.Activities.SyncEditActivity;
import net.ixvelix.webdisk.Activities.SyncViewActivity;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sync pairs of a server, from the server row's sync button. */
@RunWith(RobolectricTestRunner.class)
public class SyncManageTest extends SyncTestBase {

    /**
     * Taps a preference the way its list would. It looks the preference up by key, finds its
     * position by identity among the root adapter's items, and fires onItemClick at that position.
     * A key with no shown row fails the test with the key as the message.
     */
    private static void clickPref(SyncEditActivity edit, String key) {
        PreferenceScreen screen = edit.getPreferenceScreen();
        Preference p = screen.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == p) {
                screen.onItemClick(edit.getListView(), null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void addEditDeleteAndReset() throws Exception {
        // This folder is made on the peer's disk before any listing, so the remote chooser has a
        // docs folder to enter.
        new File(peer.root, "docs").mkdirs();

        ActivityController<SyncViewActivity> controller = Robolectric.buildActivity(SyncViewActivity.class, syncButtonIntent()).setup();
        SyncViewActivity view = controller.get();
        ListView list = view.getListView();
        // no pairs yet: the placeholder row and the "add" footer
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the footer, and its first child is the add button.
        Button add = (Button) ((android.view.ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
        add.performClick();
        // getNextStartedActivity removes the intent from the queue, so each later call sees only
        // activities started after this one.
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        SyncEditActivity edit = Robolectric.buildActivity(SyncEditActivity.class, editIntent).setup().get();

        clickPref(edit, "sync_name");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText("Docs");
        // press idles the main looper, so the dialog's queued click handler runs before the next
        // preference is tapped.
        press(d, DialogInterface.BUTTON_POSITIVE);

        clickPref(edit, "local_folder");
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // the chooser opens at the server's download folder; a folder in it is picked
        File mine = new File(pick.getStringExtra("currentDir"), "mine");
        // The folder is created before the chooser is built, so the chooser's listing includes it.
        mine.mkdirs();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
        ListView fl = chooser.getListView();
        for (int i = 0; i < fl.getAdapter().getCount(); i++) {
            if ("mine".equals(((FSItem) fl.getAdapter().getItem(i)).getName())) {
                fl.performItemClick(null, i, i);
            }
        }
        // This selects the folder tapped above; deliver then passes the chooser's result code and
        // intent to the editor.
        chooser.findViewById(R.id.button_selectFolder).performClick();
        deliver(chooser, edit, pick);

        clickPref(edit, "remote_folder");
        pick = shadowOf(edit).getNextStartedActivity();
        RemoteFolderChooser remote = Robolectric.buildActivity(RemoteFolderChooser.class, pick).setup().get();
        ListView rl = remote.getListView();
        // The remote listing arrives asynchronously, so the test waits for at least one row before
        // it scans the list.
        waitFor(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > 0);
        for (int i = 0; i < rl.getAdapter().getCount(); i++) {
            if ("docs".equals(((FSItem) rl.getAdapter().getItem(i)).getName())) {
                rl.performItemClick(null, i, i);
            }
        }
        // The title turning to docs shows that the chooser has entered the folder before the
        // folder is selected.
        waitFor(() -> remote.getTitle().toString().equals("docs"));
        remote.findViewById(R.id.button_selectFolder).performClick();
        deliver(remote, edit, pick);

        clickPref(edit, "sync_direction");
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // This picks item 1 of the direction list, and the saved pair is later checked for type 1.
        d.getListView().performItemClick(null, 1, 1);
        d.dismiss(); // ListPreference posts this to the dialog's window, which never runs here
        shadowOf(Looper.getMainLooper()).idle();
        // A new pair starts with deletion off, so this tap turns it on, as the assertion below
        // checks.
        clickPref(edit, "allow_delete");

        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        assertTrue(edit.isFinishing());
        // Pausing and resuming the sync screen mimics a return from the editor before the screen's
        // rows are read.
        controller.pause().resume();

        ArrayList syncs = AppSettings.getInstance().getSyncs();
        assertEquals(1, syncs.size());
        Sync s = (Sync) syncs.get(0);
        assertEquals("Docs", s.getName());
        assertEquals(mine.getPath(), s.getLocalUri());
        // peer.url() ends with a slash, so choosing the docs folder gives peer.url() + docs.
        assertEquals(peer.url() + "docs", s.getRemoteUrl());
        assertEquals(1, s.getType());
        assertTrue(s.isAllowDelete());
        layout(view.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        // The row shows the name, never for a pair that has not been run, and the subscribe title,
        // which matches the direction picked at index 1.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Docs", "never", view.getString(R.string.title_subscribe))));

        // a saved state, then the row opens the editor: an edit and a reset
        HashMap state = new HashMap();
        // A one-entry state and a last-sync date give the reset below something to clear, and
        // saveSync stores them before the row is reopened.
        state.put("x", new FSItem(new File(mine, "x").getPath()));
        s.setLastStateLocal(state);
        s.setLastStateRemote(state);
        s.setLastSync(new Date());
        AppSettings.getInstance().saveSync(s, true);
        controller.pause().resume();
        list.performItemClick(null, 0, 0);
        editIntent = shadowOf(view).getNextStartedActivity();
        edit = Robolectric.buildActivity(SyncEditActivity.class, editIntent).setup().get();
        // Deletion was on, so this tap turns it off; the single-level tap makes the saved level 1.
        clickPref(edit, "allow_delete");
        clickPref(edit, "single_level");
        shadowOf(edit).clickMenuItem(R.id.mnuReset);
        // Confirming the reset shows never in the label at once, before anything is saved.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.title_last_sync) + ": never",
                ((TextView) edit.findViewById(R.id.lastSyncLabel)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        controller.pause().resume();
        s = (Sync) AppSettings.getInstance().getSyncs().get(0);
        assertFalse(s.isAllowDelete());
        assertEquals(1, s.getLevel());
        assertEquals("", s.getLastSyncDate());
        // After the save, the date is empty and both state maps are cleared.
        assertTrue(s.getLastStateLocalMap().isEmpty() && s.getLastStateRemoteMap().isEmpty());

        // long press on the row: Delete, confirmed
        layout(view.getWindow().getDecorView());
        // Robolectric shows the context menu as an alert dialog with a list. Entry 1 is Delete,
        // and its confirmation is then accepted.
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, 1, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, AppSettings.getInstance().getSyncs().size());
        // With no pairs left, the adapter is back to the placeholder row and the footer.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * A long press on the placeholder row followed by its first menu entry must start no activity
     * and add no row.
     */
    @Test
    public void longPressOnThePlaceholderRow() throws Exception {
        SyncViewActivity view = Robolectric.buildActivity(SyncViewActivity.class, syncButtonIntent()).setup().get();
        ListView list = view.getListView();
        layout(view.getWindow().getDecorView());
        list.showContextMenuForChild(list.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(view).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getCount());
    }
}
