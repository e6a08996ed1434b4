package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import net.ixvelix.webdisk.Activities.FileChooser;
import net.ixvelix.webdisk.Activities.MultiImagePickerActivity;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J19-J20: uploading local files chosen in FileChooser, and photos from the gallery, the picker and the camera. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseUploadTest extends RemoteBrowseBase {

    private File localFile(String name, String text) throws Exception {
        File dir = new File(AppSettings.getInstance().getDownloadFolder(false));
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static EditText field(AlertDialog d) {
        return editText(d.getWindow().getDecorView());
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Opens FileChooser as RemoteBrowser asks for it, lets it pick, and hands its result back. */
    private void choose(java.util.function.Consumer<FileChooser> pick) {
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(FileChooser.class.getName(), request.intent.getComponent().getClassName());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request.intent).setup().get();
        pick.accept(chooser);
        assertTrue(chooser.isFinishing());
        shadowOf(browser).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    private static int row(FileChooser chooser, String name) {
        for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
            if (name.equals(((FSItem) chooser.getListAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void uploadOneChosenFileUnderANewName() throws Exception {
        localFile("one.txt", "first");
        open();
        waitListed();
        shadowOf(browser).clickMenuItem(R.id.mnuUploadFile);
        choose(c -> shadowOf(c.getListView()).performItemClick(row(c, "one.txt")));
        AlertDialog prompt = alertSaying(browser.getString(R.string.msg_enter_new_name));
        assertEquals("one.txt", field(prompt).getText().toString());
        field(prompt).setText("");
        // an empty name uploads nothing
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(browser).clickMenuItem(R.id.mnuUploadFile);
        choose(c -> shadowOf(c.getListView()).performItemClick(row(c, "one.txt")));
        AlertDialog named = alertSaying(browser.getString(R.string.msg_enter_new_name));
        field(named).setText("renamed.txt");
        relisted(() -> named.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("first", read(peer.file("renamed.txt")));
        assertEquals(Arrays.asList("renamed.txt"), names());
        assertEquals(browser.getString(R.string.file_uploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSeveralChosenFilesAfterConfirm() throws Exception {
        localFile("one.txt", "first");
        localFile("two.txt", "second");
        localFile("three.txt", "third");
        open();
        waitListed();
        browser.findViewById(R.id.tool_file_resource).performClick();
        choose(c -> {
            layout(c.getWindow().getDecorView());
            ListView list = c.getListView();
            ((CheckBox) list.getChildAt(row(c, "one.txt")).findViewById(R.id.file_selected)).performClick();
            ((CheckBox) list.getChildAt(row(c, "two.txt")).findViewById(R.id.file_selected)).performClick();
            shadowOf(c).clickMenuItem(R.id.localMultiUpload);
        });
        relisted(() -> {
            try {
                alertSaying(browser.getString(R.string.msg_sure_upload_multi_resource))
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("first", read(peer.file("one.txt")));
        assertEquals("second", read(peer.file("two.txt")));
        assertFalse(peer.file("three.txt").exists());
        assertEquals(browser.getString(R.string.files_uploaded), ShadowToast.getTextOfLatestToast());
    }

    /** MediaStore as the system runs it: the picked image's row (its DATA path) and the file scan
     * that a camera intent with a file:// output goes through. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {7, path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadAPhotoPickedInTheGallery() throws Exception {
        Gallery.path = localFile("IMG_1.jpg", "jpeg bytes").getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        open();
        waitListed();
        browser.findViewById(R.id.tool_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        AlertDialog prompt = alertSaying(browser.getString(R.string.msg_enter_new_name));
        assertEquals("IMG_1.jpg", field(prompt).getText().toString());
        relisted(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("jpeg bytes", read(peer.file("IMG_1.jpg")));
    }

    @Test
    public void uploadSeveralPhotosFromTheMultiPicker() throws Exception {
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(localFile("p1.jpg", "one").getPath(),
                localFile("p2.jpg", "two").getPath()));
        open();
        waitListed();
        shadowOf(browser).clickMenuItem(R.id.mnuPhoto);
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(MultiImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("fileList", picked));
        relisted(() -> {
            try {
                alertSaying(browser.getString(R.string.msg_sure_upload_multi_resource))
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("one", read(peer.file("p1.jpg")));
        assertEquals("two", read(peer.file("p2.jpg")));
    }

    @Test
    public void uploadACameraShotAndDropTheTemporaryFile() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        open();
        waitListed();
        // a cancelled capture leaves no temporary file behind
        shadowOf(browser).clickMenuItem(R.id.mnuCamera);
        ShadowActivity.IntentForResult shot = shadowOf(browser).getNextStartedActivityForResult();
        File temp = new File(AppSettings.getInstance().getCacheDir(), "webdisk.jpg");
        assertTrue(temp.exists());
        assertTrue(shot.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(browser).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertFalse(temp.exists());

        shadowOf(browser).clickMenuItem(R.id.mnuCamera);
        shot = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Files.write(temp.toPath(), "camera bytes".getBytes());
        shadowOf(browser).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AlertDialog prompt = alertSaying(browser.getString(R.string.msg_enter_new_name));
        String name = field(prompt).getText().toString();
        assertTrue(name, name.matches("camera-\\d{8}_\\d{6}\\.jpg"));
        relisted(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("camera bytes", read(peer.file(name)));
        assertFalse(temp.exists());
    }
}
