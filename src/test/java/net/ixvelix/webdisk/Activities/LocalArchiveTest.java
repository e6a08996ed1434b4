package net.ixvelix.webdisk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.ixvelix.webdisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Zip and extract, from the long-press menu of the local browser. */
@RunWith(RobolectricTestRunner.class)
public class LocalArchiveTest extends LocalBase {

    @Test
    public void zipsAFolderAndAFileIntoTheCurrentFolder() throws Exception {
        write(new File(root, "d/e/f.txt"), "f");
        write(new File(root, "d/g.txt"), "g");
        write(new File(root, "x.txt"), "x");
        LocalBrowser b = open();
        longPress(b, "d", R.id.localZipResource);
        waitFor(() -> rows(b).contains("d.zip"));
        assertEquals(b.getString(R.string.resource_compress), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("/e/f.txt", "/g.txt"), entries(new File(root, "d.zip")));
        longPress(b, "x.txt", R.id.localZipResource);
        waitFor(() -> rows(b).contains("x.txt.zip"));
        assertEquals(Arrays.asList("/x.txt"), entries(new File(root, "x.txt.zip")));
    }

    @Test
    public void extractsAZipIntoAFolderNamedAfterIt() throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "z.zip")))) {
            for (String name : new String[] {"a.txt", "s/", "s/b.txt", "../evil.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
            }
        }
        LocalBrowser b = open();
        longPress(b, "z.zip", R.id.localUnzipResource);
        // the folder is listed at once; the toast tells the end
        waitFor(() -> b.getString(R.string.resource_uncompress).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(b).contains("z"));
        assertEquals("a.txt", read(new File(root, "z/a.txt")));
        assertEquals("s/b.txt", read(new File(root, "z/s/b.txt")));
        // an entry pointing out of the folder is not written
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void aDamagedZipShowsTheError() throws Exception {
        write(new File(root, "bad.zip"), "not a zip");
        LocalBrowser b = open();
        longPress(b, "bad.zip", R.id.localUnzipResource);
        waitFor(() -> b.getString(R.string.title_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(b.getString(R.string.resource_uncompress).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void extractsARarWithProgress() throws Exception {
        rar(new File(root, "r.rar"), "a.txt", "hello", "s", null, "s\\b.txt", "bee", "..\\evil.txt", "x");
        LocalBrowser b = open();
        longPress(b, "r.rar", R.id.localUnzipResource);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> b.getString(R.string.resource_uncompress).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(b).contains("r"));
        assertEquals("hello", read(new File(root, "r/a.txt")));
        assertEquals("bee", read(new File(root, "r/s/b.txt")));
        assertFalse(new File(root, "evil.txt").exists());
        assertEquals("Extracted 2 of 4", String.valueOf(shadowOf(progress).getMessage()));
        assertEquals(50, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cancelStopsTheExtraction() throws Exception {
        rar(new File(root, "r.rar"), "a.txt", "hello");
        LocalBrowser b = open();
        // the background queue is busy with an earlier task while the user presses Cancel
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ProgressDialog progress;
        try {
            longPress(b, "r.rar", R.id.localUnzipResource);
            progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(progress.isShowing());
            press(AlertDialog.BUTTON_POSITIVE);
        } finally {
            busy.countDown();
        }
        Thread.sleep(300);
        idle();
        assertFalse(progress.isShowing());
        assertFalse(new File(root, "r").exists());
        assertEquals(Arrays.asList("r.rar"), rows(b));
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Writes a RAR 4 archive of stored (method 0x30) entries: name/content pairs, a null content
     * makes a folder. Blocks: marker, archive header, one file header + data per entry, end.
     */
    private static void rar(File f, String... pairs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6], null);
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] name = pairs[i].getBytes(StandardCharsets.US_ASCII);
            byte[] data = pairs[i + 1] == null ? new byte[0] : pairs[i + 1].getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, data.length, 4); // packed size
            le(h, data.length, 4); // unpacked size
            h.write(2); // host OS: Win32
            le(h, crc.getValue(), 4);
            le(h, 0x5A210000L, 4); // DOS time
            h.write(20); // version needed
            h.write(0x30); // method: store
            le(h, name.length, 2);
            le(h, pairs[i + 1] == null ? 0x10 : 0x20, 4); // attributes
            h.write(name);
            block(out, 0x74, 0x8000 | (pairs[i + 1] == null ? 0xE0 : 0), h.toByteArray(), data);
        }
        block(out, 0x7B, 0x4000, new byte[0], null);
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(out.toByteArray());
        }
    }

    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data)
            throws Exception {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + rest.length, 2);
        h.write(rest);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        le(out, crc.getValue() & 0xFFFF, 2);
        out.write(h.toByteArray());
        if (data != null) {
            out.write(data);
        }
    }

    private static void le(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((int) (v >> (8 * i)) & 0xFF);
        }
    }
}
