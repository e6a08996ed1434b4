/*
 * Robolectric tests that open generated images in GenericViewActivity in image mode and check
 * either the bitmap shown in the WebImageView or the HTML page and the files it points to. Bitmaps
 * are polled with waitFor because they appear after open returns. TIFF pages become JPEG files
 * that must vanish when the activity stops. EMF and WMF drawings become SVG files, which svgOf
 * reads back. assertDib is shared with the document test, which converts the same EMF sample.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvelix.webdisk.Activities.GenericViewActivity;
import net.ixvelix.webdisk.views.WebImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** An image scaled to the screen with its EXIF items, an SVG; TIFF pages, EMF and WMF drawings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerImageTest extends ViewerBase {

    /**
     * The same photo is shown from a local path and from a WebDAV peer; both must give a 640 x 480
     * bitmap and carry the EXIF make.
     */
    @Test
    public void viewsAnImageScaledToTheScreenWithItsExifItems() throws Exception {
        // LocalBrowser.openImage / RemoteBrowser.showImage
        GenericViewActivity view = open(GenericViewActivity.class, jpeg("p.jpg").getPath(), "image", true);
        WebImageView image = imageView(view);
        waitFor(() -> bitmap(image) != null);
        // the 320 x 470 screen takes every second pixel of the 1280 x 960 photo
        assertEquals(640, bitmap(image).getWidth());
        assertEquals(480, bitmap(image).getHeight());
        // While a bitmap is shown, the page's web view stays hidden.
        assertEquals(View.GONE, webView(view).getVisibility());
        assertTrue(image.getItems().toString(), image.getItems().contains("Make: Acme") && image.getItems().contains("Model: Cam 1"));
        try (WebDavPeer peer = new WebDavPeer()) {
            Files.copy(jpeg("q.jpg").toPath(), peer.file("q.jpg").toPath());
            connect(peer);
            // imageView takes the root layout's last child, so it is called only after open has
            // returned the activity.
            WebImageView remote = imageView(open(GenericViewActivity.class, peer.url() + "q.jpg", "image", true));
            waitFor(() -> bitmap(remote) != null);
            assertEquals(640, bitmap(remote).getWidth());
            assertTrue(remote.getItems().contains("Make: Acme"));
        }
    }

    @Test
    public void brokenImageShowsAnErrorAndSvgGoesIntoThePage() throws Exception {
        WebImageView image = imageView(open(GenericViewActivity.class, file("bad.png", "not a png").getPath(), "image", true));
        List<String> texts = new ArrayList<>();
        // Texts are collected afresh on each poll, so entries from an earlier pass don't linger.
        // The wait ends once the error message appears anywhere in the image view's tree.
        waitFor(() -> {
            texts.clear();
            collectTexts(image, texts);
            return texts.contains("Error viewing file!");
        });
        assertNull(bitmap(image));
        String svg = file("x.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"/>").getPath();
        // An SVG is not decoded to a bitmap; it is placed by path in an img tag spanning the page
        // width.
        assertEquals("<html><body><img src=\"" + svg + "\" width=\"100%\" /></body></html>",
                page(open(GenericViewActivity.class, svg, "image", true)));
    }

    @Test
    public void tiffPagesAreShownAsImagesRemovedWhenTheScreenStops() throws Exception {
        // Each array describes one page. The checks below read the first as 4 x 3 and red, the
        // second as blue, and expect the third, 3072 pixels wide, to be refused.
        File tif = file("scan.tif", tiff(new int[] {4, 3, 0xFF0000}, new int[] {2, 2, 0x0000FF}, new int[] {3072, 1, 0}));
        ActivityController<GenericViewActivity> c = start(GenericViewActivity.class, tif.getPath(), "image", true);
        String page = page(c.get());
        // Each decoded page appears as an img tag with a .jpg path and a width, followed by a line
        // break; the loop collects the paths in page order.
        Matcher img = Pattern.compile("<img src=\"([^\"]+\\.jpg)\" width=\"(\\d+)\" /><br />").matcher(page);
        List<File> jpegs = new ArrayList<>();
        while (img.find()) {
            jpegs.add(new File(img.group(1)));
        }
        // pages of 3072 pixels or more are not decoded
        assertTrue(page, jpegs.size() == 2 && page.endsWith("<div>Unable to load image!</div></body></html>"));
        Bitmap first = decode(jpegs.get(0));
        Bitmap second = decode(jpegs.get(1));
        assertEquals(4, first.getWidth());
        assertEquals(3, first.getHeight());
        // JPEG is lossy, so colours are checked against channel thresholds rather than exact
        // values.
        assertTrue(Color.red(first.getPixel(1, 1)) > 200 && Color.blue(first.getPixel(1, 1)) < 50);
        assertTrue(Color.blue(second.getPixel(1, 1)) > 200 && Color.red(second.getPixel(1, 1)) < 50);
        // Pausing and stopping through the controller is what must delete the page JPEGs.
        c.pause().stop();
        assertFalse(jpegs.get(0).exists() || jpegs.get(1).exists());
    }

    @Test
    public void emfAndWmfDrawingsAreShownAsSvg() throws Exception {
        String svg = svgOf(open(GenericViewActivity.class, file("e.emf", emf()).getPath(), "image", true));
        assertTrue(svg, svg.contains("<ellipse cx=\"30\" cy=\"20\" rx=\"20\" ry=\"10\" fill=\"#00ff00\" fill-rule=\"evenodd\" stroke=\"#ff0000\" stroke-width=\"3\"/>")
                && svg.contains("<polygon points=\"0,0 20,0 10,20\" ")
                && svg.contains("<text x=\"60\" y=\"40\" ") && svg.contains(" fill=\"#0000ff\" ") && svg.contains(">Hi</text>"));
        // the drawing's bitmap is written beside the SVG as a PNG
        Matcher png = Pattern.compile("<image x=\"70\" y=\"5\" width=\"20\" height=\"20\" preserveAspectRatio=\"none\" xlink:href=\"([^\"]+)\"/>").matcher(svg);
        assertTrue(svg, png.find());
        // The href is relative to the temp folder, which is where the extracted PNG has to be.
        File bitmap = new File(System.getProperty("java.io.tmpdir"), png.group(1));
        assertDib(bitmap);
        // The PNG is removed so the temp folder doesn't keep the test's output.
        bitmap.delete();

        // a placeable WMF: 200 x 100 window units onto 100 x 50; created objects get their own slots
        String wmf = svgOf(open(GenericViewActivity.class, file("w.emf", wmf()).getPath(), "image", true));
        // The SVG's size and viewBox follow the 100 x 50 target, not the window extent.
        assertTrue(wmf, wmf.contains("width=\"100\" height=\"50\" viewBox=\"0 0 100 50\"")
                && wmf.contains("<rect x=\"10\" y=\"10\" width=\"80\" height=\"30\" fill=\"#00ff00\" fill-rule=\"evenodd\" stroke=\"#ff0000\" stroke-width=\"2\"/>")
                && wmf.contains("<text x=\"50\" y=\"20\" ") && wmf.contains(" text-anchor=\"middle\"") && wmf.contains(">Hi</text>"));
    }

    @Test
    public void wmfDeletingAnEmptyObjectSlotGoesOnDrawing() throws Exception {
        // green brush in slot 0 and selected, slot 1 deleted though never used, then a rectangle
        Le w = new Le().i(0x9AC6CDD7).s(0, 0, 0, 100, 50, 1440).i(0).s(0).s(1, 9, 0x300).i(0).s(2).i(0).s(0);
        w.rec(0x02FC, 0, 0xFF00, 0, 0).rec(0x012D, 0).rec(0x01F0, 1).rec(0x041B, 40, 90, 10, 10);
        String svg = svgOf(open(GenericViewActivity.class, file("d.emf", w.rec(0).toByteArray()).getPath(), "image", true));
        // The rectangle still gets the green fill selected before the deletion, so drawing went on
        // past the empty slot.
        assertTrue(svg, svg.contains("<rect x=\"10\" y=\"10\" width=\"80\" height=\"30\" fill=\"#00ff00\" "));
    }

    /**
     * Finds the first img tag pointing at an .svg file in the page, fails if there is none, and
     * returns that file's text.
     */
    private static String svgOf(GenericViewActivity view) throws Exception {
        Matcher m = Pattern.compile("<img src=\"([^\"]+\\.svg)\" width=\"100%\" />").matcher(page(view));
        assertTrue(m.find());
        return read(new File(m.group(1)));
    }

    /** The 2 x 2 bitmap of the EMF sample: blue, white over red, green. */
    static void assertDib(File png) throws Exception {
        // Pixels are compared exactly, which holds because PNG is lossless.
        Bitmap b = decode(png);
        assertEquals(2, b.getWidth());
        assertEquals(Color.BLUE, b.getPixel(0, 0));
        assertEquals(Color.WHITE, b.getPixel(1, 0));
        assertEquals(Color.RED, b.getPixel(0, 1));
        assertEquals(Color.GREEN, b.getPixel(1, 1));
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] data = Files.readAllBytes(f.toPath());
        // BitmapFactory returns null when the bytes are not an image it can decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static WebImageView imageView(GenericViewActivity view) {
        ViewGroup root = view.findViewById(R.id.root_layout);
        // The image view is expected to be the root layout's last child; any other view there
        // makes the cast fail.
        return (WebImageView) root.getChildAt(root.getChildCount() - 1);
    }

    private static Bitmap bitmap(WebImageView view) {
        // A missing drawable gives null, which the tests treat as "not shown yet"; a drawable that
        // is not a BitmapDrawable would fail the cast.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) view.imageRef.get()).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** A 1280 x 960 photo with camera make and model in its EXIF data. */
    private File jpeg(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // The bitmap is left blank: only its size and the EXIF tags matter. saveAttributes writes
        // the tags into the file itself, so they are part of what the viewer reads.
        Bitmap b = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Cam 1");
        exif.saveAttributes();
        return f;
    }
}
