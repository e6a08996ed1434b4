package net.ixvelix.webdisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Shared setup of the Viewer tests: a current server (as WebDAVNav sets it before any browser
 * opens a viewer), files in a temporary folder, the viewers started with the intents the browsers
 * send, and what their web view was last given.
 */
public abstract class ViewerBase extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void currentServer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Site site = new Site();
        site.setCommonName("Peer");
        site.setRootUri("http://127.0.0.1:1/");
        AppSettings.getInstance().setCurrentServer(site);
    }

    /** Sets up the shared client for the peer as WebDAVNav.connectToServer does. */
    static void connect(WebDavPeer peer) {
        WebDavClient client = WebDavClient.recreate();
        client.setClientTag(peer.url());
        client.setCredentials2(WebDavPeer.USER, WebDavPeer.PASSWORD);
    }

    /** An intent with the "url" extra and further name/value pairs (booleans). */
    static Intent intent(Class<?> viewer, String url, Object... extras) {
        Intent i = new Intent(Intent.ACTION_MAIN).setClassName("net.ixvelix.webdisk", viewer.getName());
        i.putExtra("url", url);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
        }
        return i;
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the viewer; the test's end leaves it as the user does, so it removes its temporary files. */
    <T extends Activity> T open(Class<T> viewer, String url, Object... extras) {
        ActivityController<T> c = Robolectric.buildActivity(viewer, intent(viewer, url, extras)).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void leave() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    static WebView webView(Activity a) {
        return a.findViewById(R.id.WebView);
    }

    /** The last loadDataWithBaseURL of the activity's web view, or null. */
    static ShadowWebView.LoadDataWithBaseURL loaded(Activity a) {
        WebView wv = webView(a);
        return wv == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL();
    }

    static String page(Activity a) throws InterruptedException {
        waitFor(() -> loaded(a) != null);
        return loaded(a).data;
    }

    File file(String name, String text) throws IOException {
        return file(name, text.getBytes(StandardCharsets.UTF_8));
    }

    File file(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** A zip archive of name/text pairs, as DOCX, ODT and ODS files are. */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int k = 0; k < entries.length; k += 2) {
                out.putNextEntry(new ZipEntry(entries[k]));
                out.write(entries[k + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** An uncompressed RGB TIFF with one page per {width, height, 0xRRGGBB}. */
    static byte[] tiff(int[]... pages) {
        ByteBuffer b = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'I', 'I', 42, 0}).putInt(8);
        for (int p = 0; p < pages.length; p++) {
            int w = pages[p][0], h = pages[p][1], rgb = pages[p][2];
            int bps = b.position() + 126, data = bps + 6, end = data + w * h * 3;
            int[][] tags = {{256, 4, w}, {257, 4, h}, {258, 3, bps}, {259, 3, 1}, {262, 3, 2},
                    {273, 4, data}, {277, 3, 3}, {278, 4, h}, {279, 4, w * h * 3}, {284, 3, 1}};
            b.putShort((short) tags.length);
            for (int[] t : tags) {
                b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[0] == 258 ? 3 : 1).putInt(t[2]);
            }
            b.putInt(p + 1 < pages.length ? end + (end & 1) : 0);
            b.putShort((short) 8).putShort((short) 8).putShort((short) 8);
            for (int i = 0; i < w * h; i++) {
                b.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb);
            }
            if ((b.position() & 1) != 0) {
                b.put((byte) 0);
            }
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Little-endian words and double words, as metafiles are written. */
    static final class Le {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Le s(int... v) {
            for (int x : v) {
                out.write(x);
                out.write(x >> 8);
            }
            return this;
        }

        Le i(int... v) {
            for (int x : v) {
                s(x & 0xFFFF, x >>> 16);
            }
            return this;
        }

        /** A WMF record: size in words, function, parameters. */
        Le rec(int function, int... params) {
            return i(3 + params.length).s(function).s(params);
        }
    }

    /**
     * An EMF: green brush and red pen (width 3) selected, an ellipse, a triangle, "Hi" in blue at
     * 60,40 and a 2 x 2 bitmap (blue, white over red, green) stretched to 20 x 20 at 70,5.
     */
    static byte[] emf() {
        Le e = new Le().i(1, 88, 0, 0, 100, 50, 0, 0, 2646, 1323, 0x464D4520, 0x10000, 0, 0).s(4, 0)
                .i(0, 0, 0, 1024, 768, 320, 240);
        e.i(39, 24, 1, 0, 0x00FF00, 0).i(37, 12, 1);              // CREATEBRUSHINDIRECT, SELECTOBJECT
        e.i(38, 28, 2, 0, 3, 0, 0x0000FF).i(37, 12, 2);           // CREATEPEN, SELECTOBJECT
        e.i(42, 24, 10, 10, 50, 30);                              // ELLIPSE
        e.i(86, 40, 0, 0, 0, 0, 3).s(0, 0, 20, 0, 10, 20);        // POLYGON16
        e.i(24, 12, 0xFF0000);                                    // SETTEXTCOLOR
        e.i(84, 80, 0, 0, 0, 0, 1, 0, 0, 60, 40, 2, 76, 0, 0, 0, 0, 0, 0).s('H', 'i'); // EXTTEXTOUTW
        e.i(81, 136, 0, 0, 0, 0, 70, 5, 0, 0, 2, 2, 80, 40, 120, 16, 0, 0xCC0020, 20, 20) // STRETCHDIBITS
                .i(40, 2, 2).s(1, 24).i(0, 16, 0, 0, 0, 0)
                .s(0, 0xFF, 0xFF, 0, 0xFF, 0xFF00, 0xFFFF, 0);         // rows bottom-up, BGR, padded
        e.i(14, 20, 0, 16, 20);                                   // EOF
        return e.out.toByteArray();
    }

    /**
     * A placeable WMF of 100 x 50 with a 200 x 100 window: red pen (width 4) and green brush, a
     * rectangle 20,20-180,80, "Hi" centred at 100,40 in blue.
     */
    static byte[] wmf() {
        Le w = new Le().i(0x9AC6CDD7).s(0, 0, 0, 100, 50, 1440).i(0).s(0)
                .s(1, 9, 0x300).i(0).s(2).i(0).s(0);
        w.rec(0x020B, 0, 0).rec(0x020C, 100, 200);                // SETWINDOWORG, SETWINDOWEXT (y, x)
        w.rec(0x02FA, 0, 4, 0, 0x00FF, 0);                        // CREATEPENINDIRECT
        w.rec(0x02FC, 0, 0xFF00, 0, 0);                           // CREATEBRUSHINDIRECT
        w.rec(0x012D, 0).rec(0x012D, 1);                          // SELECTOBJECT pen, brush
        w.rec(0x041B, 80, 180, 20, 20);                           // RECTANGLE (bottom, right, top, left)
        w.rec(0x012E, 6).rec(0x0209, 0, 0x00FF);                  // SETTEXTALIGN center, SETTEXTCOLOR
        w.rec(0x0A32, 40, 100, 2, 0, 'H' | 'i' << 8);             // EXTTEXTOUT
        return w.rec(0).out.toByteArray();
    }
}
