/*
 * Checks downloads of one file, a folder tree and selected rows into the server's local folder,
 * and uploads of files picked in FileChooser, the gallery, the multi-image picker and the camera.
 * Activities RemoteBrowser starts for a result are not run; answer takes the recorded request and
 * returns a result to the browser. The exception is choose, which runs FileChooser on that same
 * request and returns whatever it set. MediaStoreProvider, registered under the MediaStore
 * authority, supplies the picked image's path and the stream URI the gallery and camera paths look
 * up. An upload of one file goes through the name prompt, several files through a confirm dialog,
 * and both run inside relisted so checks see the new listing.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Consumer;

import net.ixvelix.webdisk.Activities.FileChooser;
import net.ixvelix.webdisk.Activities.MultiImagePickerActivity;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Download one file, a folder, selected rows; upload chosen files and photos. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseTransferTest extends RemoteBrowseBase {

    /** MediaStore as the system runs it: the picked image's row (its DATA path), and the scan that a
     * camera intent with a file:// output goes through. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so a test can set it before Robolectric creates the provider; every query returns
         * this one path.
         */
        static String picked;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // One DATA column and one row, whatever URI, projection or selection is asked for.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picked});
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every method call returns the same image URI in EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }
    }

    private File local(String path) {
        // The folder downloads of this server's files land in.
        return new File(site.getLocalPath(false), path);
    }

    private static CheckBox box(Activity a, ListView list, int position) {
        // Layout is needed so the list has child views; getChildAt counts visible children, which
        // match adapter positions only while the list shows its top.
        layout(a.getWindow().getDecorView());
        return list.getChildAt(position).findViewById(R.id.file_selected);
    }

    private Intent started() throws Exception {
        // Polls because downloads finish later; the intent is then consumed so the next call sees
        // the following one.
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void downloadOneFileAfterConfirmOrViewItLocally() throws Exception {
        put("b.txt", "bee");
        put("c.txt", "sea");
        open();
        String sure = browser.getString(R.string.msg_sure_download);
        longPress("b.txt", R.id.remoteDownloadResource);
        // Declining the confirm must leave no local copy.
        press(sure, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(local("b.txt").exists());
        longPress("b.txt", R.id.remoteDownloadResource);
        ok(sure);
        // A confirmed download ends by starting an activity for the local copy's file URI.
        assertEquals(Uri.fromFile(local("b.txt")), started().getData());
        assertEquals("bee", read(local("b.txt")));
        // "view locally" downloads without asking and hands the copy to a viewer app
        longPress("c.txt", R.id.remoteLocalViewResource);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local("c.txt")), view.getData());
        assertEquals("sea", read(local("c.txt")));
        // a file gone from the server is a failed download, not an empty copy
        assertTrue(local("c.txt").delete());
        remote("DELETE", "c.txt", null);
        longPress("c.txt", R.id.remoteLocalViewResource);
        // Any showing dialog counts; its message is not checked.
        waitFor(() -> alert() != null && alert().isShowing());
        assertFalse(local("c.txt").exists());

        // With storage unmounted the download stops at an error dialog before any request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        longPress("b.txt", R.id.remoteDownloadResource);
        alertSaying(browser.getString(R.string.msg_error_no_storage));
    }

    @Test
    public void downloadAWholeFolderTree() throws Exception {
        put("d/e/f.txt", "eff");
        put("d/g.txt", "gee!");
        // The empty .keep makes d/h count: three files of 3 + 4 + 0 = 7 bytes, the figures the
        // confirm text must show.
        put("d/h/.keep", "");
        // A folder tree with no files at all.
        peer.file("empty").mkdirs();
        open();
        longPress("d", R.id.remoteDownloadFolderResource);
        ok(browser.getString(R.string.msg_sure_download_folder, 3, StringUtil.formatSize(7.0)));
        // Waits for the last file and for the progress dialog to close before reading contents.
        waitFor(() -> local("d/h/.keep").exists() && !alert().isShowing());
        assertEquals("eff", read(local("d/e/f.txt")));
        assertEquals("gee!", read(local("d/g.txt")));
        // a tree without files says so and downloads nothing
        longPress("empty", R.id.remoteDownloadFolderResource);
        waitFor(() -> browser.getString(R.string.msg_no_files_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(local("empty").exists());
    }

    @Test
    public void selectRowsThenOpenOrDownloadThem() throws Exception {
        for (String f : "a/in.txt b.txt c.txt d.txt".split(" ")) {
            put(f, "data of " + f);
        }
        open();
        // Ticking c.txt's checkbox is the selection that swaps the menu.
        box(browser, browser.getListView(), position("c.txt")).performClick();
        RoboMenu menu = new RoboMenu(browser);
        browser.onPrepareOptionsMenu(menu); // a selection swaps in the multi-select menu
        assertNotNull(menu.findItem(R.id.remoteMultiDownloadResource));
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.remoteMultiDeselect));
        // isDirty is how an item records its tick; deselect clears it after the relisting.
        assertFalse(item("c.txt").isDirty());
        // select all takes the files, not the folder, and the new listing shows them checked
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.remoteSelectAll));
        assertTrue(box(browser, browser.getListView(), position("d.txt")).isChecked());
        // Select all leaves the folder unticked.
        assertFalse(item("a").isDirty());

        shadowOf(browser).clickMenuItem(R.id.remoteMultiOpen);
        // The started intent carries the SEND_MULTIPLE intent in EXTRA_INTENT, so the inner intent
        // is unwrapped.
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Compared as sets so the order of the streams does not matter; they are the remote
        // addresses, not local copies.
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse(peer.url() + "b.txt"), Uri.parse(peer.url() + "c.txt"),
                Uri.parse(peer.url() + "d.txt"))), new HashSet<>(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        shadowOf(browser).clickMenuItem(R.id.remoteMultiDownloadResource);
        ok(browser.getString(R.string.msg_sure_multi_download));
        // Waits for d.txt and for the progress dialog to close before the contents are checked.
        waitFor(() -> local("d.txt").exists() && !alert().isShowing());
        assertEquals("data of b.txt", read(local("b.txt")));
        assertEquals("data of c.txt", read(local("c.txt")));
        // Only files were selected, so the folder is not downloaded.
        assertFalse(local("a").exists());
    }

    private String localFile(String name) throws Exception {
        // The file goes into the app's download folder, where FileChooser finds it in these tests.
        File f = new File(AppSettings.getInstance().getDownloadFolder(false), name);
        f.getParentFile().mkdirs();
        // Content is "local " plus the name, so each upload can be told apart on the peer.
        Files.write(f.toPath(), ("local " + name).getBytes());
        // The path string is returned for the picker's "fileList" extra and for
        // MediaStoreProvider.picked.
        return f.getPath();
    }

    /** The name prompt: checks the name offered, types another (unless null) and presses Upload. */
    private void upload(String offered, String name) throws Exception {
        AlertDialog prompt = alertSaying(browser.getString(R.string.msg_enter_new_name));
        EditText field = find(prompt.getWindow().getDecorView(), EditText.class);
        // offered is a regular expression matched against the whole field, so a dot also matches
        // any character; the text itself is the failure message.
        assertTrue(field.getText().toString(), field.getText().toString().matches(offered));
        if (name != null) {
            field.setText(name);
        }
        // The positive button starts the upload with whatever the field now holds.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers the activity started for a result as the picker, camera or chooser would. */
    private Intent answer(int result, Intent data) {
        // The request is consumed and its intent returned, so callers can check its action or
        // component.
        IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(request.intent, result, data);
        return request.intent;
    }

    /** Runs FileChooser with the intent RemoteBrowser sent, lets it pick, and hands its result back. */
    private void choose(Consumer<FileChooser> pick) {
        // peek leaves the request in place, so answer can consume it after FileChooser has
        // finished.
        FileChooser c = Robolectric.buildActivity(FileChooser.class,
                shadowOf(browser).peekNextStartedActivityForResult().intent).setup().get();
        pick.accept(c);
        // FileChooser's own result code and data are sent back to RemoteBrowser.
        answer(shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private static int row(FileChooser c, String name) {
        int i = 0;
        // Returns the first adapter index whose item has this name.
        while (!name.equals(((FSItem) c.getListAdapter().getItem(i)).getName())) {
            i++;
        }
        return i;
    }

    @Test
    public void uploadChosenFilesOneUnderAGivenNameOrSeveralAfterConfirm() throws Exception {
        localFile("one.txt");
        localFile("two.txt");
        localFile("three.txt");
        open();
        shadowOf(browser).clickMenuItem(R.id.mnuUploadFile);
        choose(c -> shadowOf(c.getListView()).performItemClick(row(c, "one.txt")));
        upload("one.txt", ""); // an empty name uploads nothing
        shadowOf(browser).clickMenuItem(R.id.mnuUploadFile);
        choose(c -> shadowOf(c.getListView()).performItemClick(row(c, "one.txt")));
        relisted(() -> upload("one.txt", "renamed.txt"));
        // Only the renamed file reached the server; the empty name left nothing.
        assertEquals(Arrays.asList("renamed.txt"), names());
        assertEquals("local one.txt", read(peer.file("renamed.txt")));
        assertEquals(browser.getString(R.string.file_uploaded), ShadowToast.getTextOfLatestToast());

        // The toolbar button opens the same chooser as the menu item.
        browser.findViewById(R.id.tool_file_resource).performClick();
        choose(c -> {
            box(c, c.getListView(), row(c, "two.txt")).performClick();
            box(c, c.getListView(), row(c, "three.txt")).performClick();
            shadowOf(c).clickMenuItem(R.id.localMultiUpload);
        });
        // Several files ask for confirmation before the upload, and the listing reloads
        // afterwards.
        relisted(() -> ok(browser.getString(R.string.msg_sure_upload_multi_resource)));
        // the chooser keys its ticks by the blank StringUtil.md5Hex: the last ticked file goes up
        assertEquals(Arrays.asList("renamed.txt", "three.txt"), names());
        assertEquals("local three.txt", read(peer.file("three.txt")));
        assertEquals(browser.getString(R.string.files_uploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadNamesThatBeginWithHttpGoIntoTheFolder() throws Exception {
        localFile("one.txt");
        open();
        shadowOf(browser).clickMenuItem(R.id.mnuUploadFile);
        choose(c -> shadowOf(c.getListView()).performItemClick(row(c, "one.txt")));
        // A name starting with "http" is stored in the current folder like any other name.
        relisted(() -> upload("one.txt", "http.txt"));
        shadowOf(browser).clickMenuItem(R.id.mnuPhoto);
        // The multi-image picker's answer is a list of local paths under "fileList".
        answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("fileList",
                new ArrayList<>(Arrays.asList(localFile("httpd.jpg")))));
        // The picked photo also needs the multi-upload confirm.
        relisted(() -> ok(browser.getString(R.string.msg_sure_upload_multi_resource)));
        // Both names are listed in the current folder on the peer.
        assertEquals(Arrays.asList("http.txt", "httpd.jpg"), names());
        assertEquals("local one.txt", read(peer.file("http.txt")));
        assertEquals("local httpd.jpg", read(peer.file("httpd.jpg")));
    }

    @Test
    public void uploadPhotosFromTheGalleryAndTheMultiPicker() throws Exception {
        // Set before the provider is registered, so its query answers with this file's path.
        MediaStoreProvider.picked = localFile("IMG_1.jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open();
        browser.findViewById(R.id.tool_photo).performClick();
        // The toolbar photo button sends ACTION_PICK; the returned content URI is resolved through
        // the provider to the picked path.
        assertEquals(Intent.ACTION_PICK, answer(Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"))).getAction());
        // The prompt offers the picked file's own name, and null keeps it.
        relisted(() -> upload("IMG_1.jpg", null));
        assertEquals("local IMG_1.jpg", read(peer.file("IMG_1.jpg")));

        shadowOf(browser).clickMenuItem(R.id.mnuPhoto);
        Intent multi = answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("fileList",
                new ArrayList<>(Arrays.asList(localFile("p1.jpg"), localFile("p2.jpg")))));
        // The menu entry sends the request to MultiImagePickerActivity instead.
        assertEquals(MultiImagePickerActivity.class.getName(), multi.getComponent().getClassName());
        relisted(() -> ok(browser.getString(R.string.msg_sure_upload_multi_resource)));
        // The earlier gallery upload stays, and both picker files are added.
        assertEquals(Arrays.asList("IMG_1.jpg", "p1.jpg", "p2.jpg"), names());
    }

    @Test
    public void uploadACameraShotAndDropTheTemporaryFile() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open();
        // The camera is given this cache file to write into.
        File temp = new File(AppSettings.getInstance().getCacheDir(), "webdisk.jpg");
        shadowOf(browser).clickMenuItem(R.id.mnuCamera);
        // The file is created as soon as the capture is requested.
        assertTrue(temp.exists());
        // Answering CANCELED with no data must delete the file.
        answer(Activity.RESULT_CANCELED, null); // a cancelled capture leaves no file behind
        assertFalse(temp.exists());

        shadowOf(browser).clickMenuItem(R.id.mnuCamera);
        // The test writes the bytes the camera would have stored.
        Files.write(temp.toPath(), "camera bytes".getBytes());
        // The request the camera answers is an ACTION_IMAGE_CAPTURE intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, null).getAction());
        // The offered name is "camera-", eight digits, an underscore, six digits and ".jpg".
        relisted(() -> upload("camera-\\d{8}_\\d{6}\\.jpg", null));
        // The folder held no other file, so the first name is the camera upload.
        assertEquals("camera bytes", read(peer.file(names().get(0))));
        // The temporary file is removed after a successful upload too.
        assertFalse(temp.exists());
    }
}
