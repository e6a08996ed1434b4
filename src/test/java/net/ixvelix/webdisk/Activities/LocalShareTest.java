/*
 * Tests uploading local files to a WebDavPeer server and handing files to other apps and devices.
 * Each upload test connects a RemoteBrowser to the peer and opens local storage from it, so
 * uploads land in the folder that the server screen shows. Arrival is awaited through the final
 * toast or the closing of the progress dialog, and the bytes are then read from the peer's files.
 * The remaining tests check the view, send and chooser intents the browser starts, and when the
 * long-press menu offers NFC sending.
 */
package net.ixvelix.webdisk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDavPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Upload to the server and handing files to other apps and devices. */
@RunWith(RobolectricTestRunner.class)
public class LocalShareTest extends LocalBase {

    @Test
    public void uploadsAFileAFolderTreeAndTheSelectedFilesToTheServersFolder() throws Exception {
        write(new File(root, "x.txt"), "x");
        write(new File(root, "d/e/f.txt"), "f");
        write(new File(root, "d/g.txt"), "g");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        try (WebDavPeer peer = new WebDavPeer()) {
            peer.file("in").mkdirs();
            RemoteBrowser rb = connect(peer.url());
            // Clicking row 1 opens the server folder in; once the title reads in, uploads go
            // there.
            shadowOf(rb.getListView()).performItemClick(1);
            waitFor(() -> "in".contentEquals(rb.getTitle()));
            shadowOf(rb).clickMenuItem(R.id.mnuLocalStorage);
            LocalBrowser b = next(rb, LocalBrowser.class);

            longPress(b, "x.txt", R.id.localUploadResource);
            assertEquals(b.getString(R.string.msg_sure_upload_resource), message());
            press(AlertDialog.BUTTON_POSITIVE);
            // The file is awaited first and then the toast, since both arrive from background
            // work.
            waitFor(() -> peer.file("in/x.txt").exists());
            waitFor(() -> b.getString(R.string.file_uploaded).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("x", read(peer.file("in/x.txt")));

            longPress(b, "d", R.id.localUploadResource);
            assertEquals(b.getString(R.string.msg_sure_upload_folder), message());
            press(AlertDialog.BUTTON_POSITIVE);
            // A folder upload shows a progress dialog; it is captured now so the test can wait for
            // it to close.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("g", read(peer.file("in/d/g.txt")));
            // The whole tree arrives under in/d, nested folders included.
            assertEquals("f", read(peer.file("in/d/e/f.txt")));

            check(b, "a.txt");
            check(b, "b.txt");
            shadowOf(b).clickMenuItem(R.id.localMultiUploadResource);
            assertEquals(b.getString(R.string.msg_sure_upload_multi_resource), message());
            press(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> b.getString(R.string.files_uploaded).equals(ShadowToast.getTextOfLatestToast()));
            // one blank selection key (StringUtil.md5Hex): the last ticked file is the one sent
            assertFalse(peer.file("in/a.txt").exists());
            assertEquals("b", read(peer.file("in/b.txt")));
        }
    }

    @Test
    public void uploadsAFolderTreeFromAPathWithBrackets() throws Exception {
        // A folder name with brackets and a space lies above the folder to upload.
        write(new File(root, "Trip (2024)/d/e/f.txt"), "f");
        write(new File(root, "Trip (2024)/d/g.txt"), "g");
        try (WebDavPeer peer = new WebDavPeer()) {
            RemoteBrowser rb = connect(peer.url());
            shadowOf(rb).clickMenuItem(R.id.mnuLocalStorage);
            LocalBrowser b = next(rb, LocalBrowser.class);
            click(b, "Trip (2024)");
            waitFor(() -> rows(b).contains("d"));
            longPress(b, "d", R.id.localUploadResource);
            press(AlertDialog.BUTTON_POSITIVE);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            waitFor(() -> !progress.isShowing());
            // Only d and what lies below it reach the server root; the enclosing folder is not
            // part of the path.
            assertEquals("g", read(peer.file("d/g.txt")));
            assertEquals("f", read(peer.file("d/e/f.txt")));
        }
    }

    @Test
    public void uploadsAFolderWhoseNameBeginsWithHttp() throws Exception {
        // A top folder whose name starts with http must upload like any other name.
        write(new File(root, "httpdocs/e/f.txt"), "f");
        try (WebDavPeer peer = new WebDavPeer()) {
            RemoteBrowser rb = connect(peer.url());
            shadowOf(rb).clickMenuItem(R.id.mnuLocalStorage);
            LocalBrowser b = next(rb, LocalBrowser.class);
            longPress(b, "httpdocs", R.id.localUploadResource);
            press(AlertDialog.BUTTON_POSITIVE);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("f", read(peer.file("httpdocs/e/f.txt")));
        }
    }

    @Test
    public void opensSendsAndMailsFiles() throws Exception {
        File x = write(new File(root, "x.txt"), "x");
        File y = write(new File(root, "y.png"), "y");
        LocalBrowser b = open();
        // Open with starts ACTION_VIEW on the file's URI, with the MIME type taken from the
        // extension.
        longPress(b, "x.txt", R.id.localOpenWith);
        Intent view = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(x), view.getData());
        assertEquals("text/plain", view.getType());

        // Send goes through a chooser; the wrapped ACTION_SEND carries the file as EXTRA_STREAM
        // with its MIME type.
        longPress(b, "y.png", R.id.localSendFile);
        Intent send = chosen(b);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(y), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Mailing a single file still uses ACTION_SEND_MULTIPLE, with a list of one URI.
        longPress(b, "x.txt", R.id.localEmailResource);
        Intent mail = chosen(b);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(x)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        check(b, "x.txt");
        check(b, "y.png");
        // one blank selection key: the last ticked file is the one handed on
        HashSet<Uri> last = new HashSet<>(Arrays.asList(Uri.fromFile(y)));
        shadowOf(b).clickMenuItem(R.id.localMultiEmailResource);
        mail = chosen(b);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(last, new HashSet<Uri>(mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        shadowOf(b).clickMenuItem(R.id.localMultiOpen);
        Intent open = chosen(b);
        assertEquals("*/*", open.getType());
        assertEquals(last, new HashSet<Uri>(open.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    private static Intent chosen(LocalBrowser b) {
        // Takes the next started intent, checks that it is a chooser, and returns the intent
        // wrapped inside it.
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void beamsOnlyWhereTheDeviceHasNfc() throws Exception {
        write(new File(root, "x.txt"), "x");
        LocalBrowser b = open();
        // no NFC hardware: the item is not offered
        b.getListView().getOnItemLongClickListener().onItemLongClick(b.getListView(), null, 0, 0);
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.localSendToDevice));

        // Declaring the NFC feature gives NfcAdapter.getDefaultAdapter an adapter to return; while
        // it is disabled, the item shows a toast and opens the NFC settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(b);
        shadowOf(nfc).setEnabled(false);
        longPress(b, "x.txt", R.id.localSendToDevice);
        assertEquals("NFC is disabled, please enable NFC.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(b).getNextStartedActivity().getAction());
        shadowOf(nfc).setEnabled(true);
        // Android 15 has no Beam any more (isNdefPushEnabled is always false): the user is sent
        // to its settings
        longPress(b, "x.txt", R.id.localSendToDevice);
        assertEquals("Android Beam is disabled, please enable Android Beam.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NFCSHARING_SETTINGS, shadowOf(b).getNextStartedActivity().getAction());
    }
}
