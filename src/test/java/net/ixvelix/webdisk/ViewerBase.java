/*
 * Shared setup for the viewer tests. Each test gets mounted external storage, a blank Site as the
 * current server and a temporary folder. Each viewer started through start or open is recorded,
 * then taken through pause, stop and destroy after the test. Viewers get an intent with a url
 * extra and named boolean extras, and page waits for what the viewer hands its web view through
 * loadDataWithBaseURL. The other helpers build sample inputs in memory: zip archives, uncompressed
 * RGB TIFFs, and EMF and WMF pictures written with the little-endian writer Le.
 */
package net.ixvelix.webdisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Viewer tests: mounted storage and a current server, viewers started with the browsers' intents
 * (and left at the end), what their web view was given, sample TIFF/EMF/WMF/zip files.
 */
public abstract class ViewerBase extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the controllers from start in start order, so that leave can wind each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void currentServer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets a blank Site as the current server, with all its fields left unset.
        AppSettings.getInstance().setCurrentServer(new Site());
    }

    @After
    public void leave() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** As WebDAVNav.connectToServer does. */
    static void connect(WebDavPeer peer) {
        WebDavClient client = WebDavClient.recreate();
        client.setClientTag(peer.url());
        client.setCredentials2(WebDavPeer.USER, WebDavPeer.PASSWORD);
    }

    /** "url" and boolean extras as name/value pairs. */
    static Intent intent(Class<?> viewer, String url, Object... extras) {
        // The component is set by class name under the app's package.
        Intent i = new Intent().setClassName("net.ixvelix.webdisk", viewer.getName()).putExtra("url", url);
        for (int k = 0; k < extras.length; k += 2) {
            // extras alternate a name and a Boolean value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a value that is not a Boolean throws
            // ClassCastException.
            i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
        }
        return i;
    }

    <T extends Activity> T open(Class<T> viewer, String url, Object... extras) {
        // Returns the activity from start, already set up and recorded for leave.
        return start(viewer, url, extras).get();
    }

    <T extends Activity> ActivityController<T> start(Class<T> viewer, String url, Object... extras) {
        ActivityController<T> c = Robolectric.buildActivity(viewer, intent(viewer, url, extras)).setup();
        opened.add(c);
        return c;
    }

    static WebView webView(Activity a) {
        return a.findViewById(R.id.WebView);
    }

    static ShadowWebView.LoadDataWithBaseURL loaded(Activity a) {
        return shadowOf(webView(a)).getLastLoadDataWithBaseURL();
    }

    static String page(Activity a) throws InterruptedException {
        // Waits until the viewer has called loadDataWithBaseURL, then returns the data of the last
        // call.
        waitFor(() -> loaded(a) != null);
        return loaded(a).data;
    }

    static byte[] bytes(Object data) {
        // A String is encoded as UTF-8, and any type other than byte[] throws ClassCastException.
        return data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data;
    }

    File file(String name, Object data) throws Exception {
        // Writes into the JUnit temporary folder, which is removed after the test.
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), bytes(data));
        return f;
    }

    /** A zip of name/content pairs. */
    static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block writes the zip's central directory, so
        // toByteArray must come after the block; read any earlier, the archive would be
        // incomplete.
        try (ZipOutputStream out = new ZipOutputStream(b)) {
            for (int k = 0; k < entries.length; k += 2) {
                out.putNextEntry(new ZipEntry((String) entries[k]));
                out.write(bytes(entries[k + 1]));
            }
        }
        return b.toByteArray();
    }

    /** An uncompressed RGB TIFF, one page per {width, height, 0xRRGGBB}. */
    static byte[] tiff(int[]... pages) {
        // The buffer is a fixed 64 KiB, so pages whose directories and pixels exceed it throw
        // BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the little-endian header, then offset 8 for the first directory, which starts
        // just after the header.
        b.put(new byte[] {'I', 'I', 42, 0}).putInt(8);
        for (int p = 0; p < pages.length; p++) {
            // Each directory takes 2 + 10 × 12 + 4 = 126 bytes, so bps lands right after it; the
            // three 16-bit sample sizes take 6 bytes, and the pixels follow. For a 2 × 2 page at
            // offset 8, bps = 134, data = 140 and end = 152.
            int w = pages[p][0], h = pages[p][1], bps = b.position() + 126, data = bps + 6, end = data + w * h * 3;
            int[][] tags = {{256, 4, w}, {257, 4, h}, {258, 3, bps}, {259, 3, 1}, {262, 3, 2},
                    {273, 4, data}, {277, 3, 3}, {278, 4, h}, {279, 4, w * h * 3}, {284, 3, 1}};
            b.putShort((short) tags.length);
            for (int[] t : tags) {
                // Each entry is a tag, a type, a count and a value. Tag 258 gets count 3 and the
                // offset bps of its three values; the other tags get count 1 with the value
                // inline.
                b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[0] == 258 ? 3 : 1).putInt(t[2]);
            }
            // The next-directory offset is end rounded up to even, where the following page
            // starts, or 0 on the last page; the three 8s written at bps follow.
            b.putInt(p + 1 < pages.length ? end + (end & 1) : 0).putShort((short) 8).putShort((short) 8).putShort((short) 8);
            for (int i = 0; i < w * h; i++) {
                // Each pixel is written red, green, blue from the 0xRRGGBB value, and each cast
                // keeps only the low byte.
                b.put((byte) (pages[p][2] >> 16)).put((byte) (pages[p][2] >> 8)).put((byte) pages[p][2]);
            }
            // Pads to an even position, which matches the rounded next-directory offset above.
            b.position(b.position() + (b.position() & 1));
        }
        // Returns only the written part of the buffer.
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Little-endian words and double words. */
    static final class Le extends ByteArrayOutputStream {
        Le s(int... v) {
            for (int x : v) {
                // write keeps the low 8 bits, so each value goes out as two bytes, low byte first:
                // 0x1234 gives 34 12.
                write(x);
                write(x >> 8);
            }
            return this;
        }

        Le i(int... v) {
            for (int x : v) {
                // A 32-bit value goes out as two words, low half first: 0x00010002 gives 02 00 01
                // 00.
                s(x, x >>> 16);
            }
            return this;
        }

        /** A WMF record: size in words, function, parameters. */
        Le rec(int function, int... params) {
            // The size counts the 32-bit size field as two words, the function as one word and
            // each parameter as one word, so rec(0x012D, 0) is 4 words, or 8 bytes.
            return i(3 + params.length).s(function).s(params);
        }
    }

    /** EMF 100 x 50: green brush, red pen 3, ellipse, triangle, blue "Hi", 2 x 2 bitmap at 70,5 (20 x 20). */
    static byte[] emf() {
        // Each argument to i becomes four bytes and each argument to s becomes two, and the record
        // sizes written here count in those units.
        Le e = new Le().i(1, 88, 0, 0, 100, 50, 0, 0, 2646, 1323, 0x464D4520, 0x10000, 0, 0).s(4, 0)
                .i(0, 0, 0, 1024, 768, 320, 240);
        e.i(39, 24, 1, 0, 0x00FF00, 0).i(37, 12, 1).i(38, 28, 2, 0, 3, 0, 0x0000FF).i(37, 12, 2); // brush, pen
        e.i(42, 24, 10, 10, 50, 30).i(86, 40, 0, 0, 0, 0, 3).s(0, 0, 20, 0, 10, 20);              // ellipse, polygon
        e.i(24, 12, 0xFF0000).i(84, 80, 0, 0, 0, 0, 1, 0, 0, 60, 40, 2, 76, 0, 0, 0, 0, 0, 0).s('H', 'i');
        e.i(81, 136, 0, 0, 0, 0, 70, 5, 0, 0, 2, 2, 80, 40, 120, 16, 0, 0xCC0020, 20, 20)        // STRETCHDIBITS
                .i(40, 2, 2).s(1, 24).i(0, 16, 0, 0, 0, 0).s(0, 0xFF, 0xFF, 0, 0xFF, 0xFF00, 0xFFFF, 0);
        return e.i(14, 20, 0, 16, 20).toByteArray();
    }

    /** Placeable WMF 100 x 50, window 200 x 100: red pen 4, green brush, rectangle, centred blue "Hi". */
    static byte[] wmf() {
        // The words before the first rec are written with i and s as well, and rec then appends
        // each record after them.
        Le w = new Le().i(0x9AC6CDD7).s(0, 0, 0, 100, 50, 1440).i(0).s(0).s(1, 9, 0x300).i(0).s(2).i(0).s(0);
        w.rec(0x020B, 0, 0).rec(0x020C, 100, 200);                          // window origin, extent (y, x)
        w.rec(0x02FA, 0, 4, 0, 0x00FF, 0).rec(0x02FC, 0, 0xFF00, 0, 0);     // create pen, brush
        w.rec(0x012D, 0).rec(0x012D, 1).rec(0x041B, 80, 180, 20, 20);       // select both, rectangle
        w.rec(0x012E, 6).rec(0x0209, 0, 0x00FF).rec(0x0A32, 40, 100, 2, 0, 'H' | 'i' << 8); // text
        return w.rec(0).toByteArray();
    }
}
