package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.RemoteFolderChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J21-J25: manage the files of a WebDAV server from RemoteBrowser (new folder, delete, rename,
 * copy, move), each effect read on the peer's disk.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManageTest extends RemoteManageBase {

    @Test
    public void newFolderFromMenu() throws Exception {
        startPeer("b.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();

        shadowOf(browser).clickMenuItem(R.id.mnuNewfolder);
        answer("new", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "new", true);
        assertTrue(peer.file("new").isDirectory());
        assertEquals(browser.getString(R.string.folder_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneItemAndAFolder() throws Exception {
        startPeer("b.txt", "d/x.txt", "keep.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();

        rowAction(browser, list, "b.txt", R.id.remoteDeleteResource);
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(peer.file("b.txt").exists());
        rowAction(browser, list, "b.txt", R.id.remoteDeleteResource);
        ok();
        waitForRow(list, "b.txt", false);
        assertFalse(peer.file("b.txt").exists());
        assertEquals(browser.getString(R.string.resource_deleted), ShadowToast.getTextOfLatestToast());

        rowAction(browser, list, "d", R.id.remoteDeleteResource);
        ok();
        waitForRow(list, "d", false);
        assertFalse(peer.file("d").exists());
        assertTrue(peer.file("keep.txt").exists());
    }

    @Test
    public void renameAndCopy() throws Exception {
        startPeer("b.txt", "c.txt");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();

        rowAction(browser, list, "b.txt", R.id.remoteCopyResource);
        answer("b2.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "b2.txt", true);
        assertEquals("data of b.txt", read(peer.file("b2.txt")));
        assertEquals("data of b.txt", read(peer.file("b.txt")));
        assertEquals(browser.getString(R.string.resource_copied), ShadowToast.getTextOfLatestToast());

        // copying onto an existing name is refused (Overwrite: F) and reported
        rowAction(browser, list, "b.txt", R.id.remoteCopyResource);
        answer("c.txt", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && browser.getString(R.string.title_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Overwrite"));
        assertEquals("data of c.txt", read(peer.file("c.txt")));

        rowAction(browser, list, "b2.txt", R.id.remoteRenameResource);
        answer("r.txt", DialogInterface.BUTTON_POSITIVE);
        waitForRow(list, "r.txt", true);
        assertFalse(peer.file("b2.txt").exists());
        assertEquals("data of b.txt", read(peer.file("r.txt")));
        assertEquals(browser.getString(R.string.resource_renamed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveIntoAFolderMadeInTheChooser() throws Exception {
        startPeer("b.txt", "a/");
        RemoteBrowser browser = openServer(peer.url());
        ListView list = browser.getListView();

        rowAction(browser, list, "b.txt", R.id.remoteMoveResource);
        Intent sent = shadowOf(browser).getNextStartedActivity();
        RemoteFolderChooser chooser = Robolectric.buildActivity(RemoteFolderChooser.class, sent).setup().get();
        ListView dirs = chooser.getListView();
        waitForRow(dirs, "a", true);
        assertEquals(-1, row(dirs, "b.txt"));
        shadowOf(dirs).performItemClick(row(dirs, "a"));
        waitFor(() -> row(dirs, "..") >= 0);
        chooser.findViewById(R.id.tool_newfolder).performClick();
        answer("sub", DialogInterface.BUTTON_POSITIVE);
        waitForRow(dirs, "sub", true);
        assertTrue(peer.file("a/sub").isDirectory());
        shadowOf(dirs).performItemClick(row(dirs, "sub"));
        waitFor(() -> row(dirs, "..") >= 0 && row(dirs, "sub") < 0);
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());

        shadowOf(browser).receiveResult(sent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        ok();
        waitForRow(list, "b.txt", false);
        assertEquals("data of b.txt", read(peer.file("a/sub/b.txt")));
        assertFalse(peer.file("b.txt").exists());
    }
}
