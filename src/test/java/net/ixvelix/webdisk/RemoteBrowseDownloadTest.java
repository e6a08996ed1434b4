package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.ixvelix.webdisk.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16-J18: downloading one file, a whole folder, and selected rows. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseDownloadTest extends RemoteBrowseBase {

    private File local(String path) {
        return new File(site.getLocalPath(false), path);
    }

    @Test
    public void downloadOneFileAfterConfirmAndViewLocally() throws Exception {
        put("b.txt", "bee");
        put("c.txt", "sea");
        open();
        waitListed();
        longPress("b.txt", R.id.remoteDownloadResource);
        AlertDialog confirm = alertSaying(browser.getString(R.string.msg_sure_download));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(local("b.txt").exists());

        longPress("b.txt", R.id.remoteDownloadResource);
        alertSaying(browser.getString(R.string.msg_sure_download)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> local("b.txt").exists() && shadowOf(browser).peekNextStartedActivity() != null);
        assertEquals("bee", read(local("b.txt")));
        assertEquals(Uri.fromFile(local("b.txt")), shadowOf(browser).getNextStartedActivity().getData());

        // "view locally" downloads without asking and hands the local copy to a viewer app
        longPress("c.txt", R.id.remoteLocalViewResource);
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local("c.txt")), view.getData());
        assertEquals("text/plain", view.getType());
        assertEquals("sea", read(local("c.txt")));
    }

    @Test
    public void downloadWithoutStorageIsRefused() throws Exception {
        put("b.txt", "bee");
        open();
        waitListed();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        longPress("b.txt", R.id.remoteDownloadResource);
        alertSaying(browser.getString(R.string.msg_error_no_storage));
    }

    @Test
    public void downloadAWholeFolderTree() throws Exception {
        put("d/e/f.txt", "eff");
        put("d/g.txt", "gee!");
        put("d/h/.keep", "");
        peer.file("empty").mkdirs();
        open();
        waitListed();
        longPress("d", R.id.remoteDownloadFolderResource);
        AlertDialog confirm = alertSaying(browser.getString(R.string.msg_sure_download_folder, 3,
                StringUtil.formatSize(7.0)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> local("d/g.txt").exists() && local("d/e/f.txt").exists() && local("d/h/.keep").exists()
                && !alert().isShowing());
        assertEquals("eff", read(local("d/e/f.txt")));
        assertEquals("gee!", read(local("d/g.txt")));

        // a folder with no files in its tree says so and downloads nothing
        longPress("empty", R.id.remoteDownloadFolderResource);
        waitFor(() -> browser.getString(R.string.msg_no_files_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(local("empty").exists());
    }

    @Test
    public void selectRowsThenDownloadOrOpenThem() throws Exception {
        put("a/in.txt", "in");
        put("b.txt", "bee");
        put("c.txt", "sea");
        put("d.txt", "dee");
        open();
        waitListed();
        ListView list = browser.getListView();
        layout(browser.getWindow().getDecorView());
        CheckBox box = list.getChildAt(position("c.txt")).findViewById(R.id.file_selected);
        box.performClick();
        RoboMenu menu = new RoboMenu(browser);
        browser.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.remoteMultiDownloadResource));
        assertNull(menu.findItem(R.id.mnuNewfolder));

        relisted(() -> shadowOf(browser).clickMenuItem(R.id.remoteMultiDeselect));
        browser.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.remoteMultiDownloadResource));

        // select all takes the files, not the folder, and the relisted rows show them checked
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.remoteSelectAll));
        layout(browser.getWindow().getDecorView());
        assertTrue(((CheckBox) list.getChildAt(position("d.txt")).findViewById(R.id.file_selected)).isChecked());
        assertFalse(item("a").isDirty());

        shadowOf(browser).clickMenuItem(R.id.remoteMultiOpen);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse(peer.url() + "b.txt"), Uri.parse(peer.url() + "c.txt"),
                Uri.parse(peer.url() + "d.txt"))), new HashSet<>(uris));

        shadowOf(browser).clickMenuItem(R.id.remoteMultiDownloadResource);
        alertSaying(browser.getString(R.string.msg_sure_multi_download)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> local("d.txt").exists() && !alert().isShowing());
        assertEquals("bee", read(local("b.txt")));
        assertEquals("sea", read(local("c.txt")));
        assertEquals("dee", read(local("d.txt")));
        assertFalse(local("a").exists());
    }
}
