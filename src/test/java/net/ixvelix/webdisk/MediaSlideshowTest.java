/*
 * Checks the image slideshow started from the options menus of the remote and local browsers. It
 * shows only the images of the folder and is titled with the current image's name. It lists EXIF
 * tags in an info dialog, and deletes the shown image after confirmation, either on the WebDAV
 * peer or on local storage. Images are made by jpeg(), which writes a small JPEG and sets its EXIF
 * make tag, so the info dialog has a known first row. Loading and deleting happen asynchronously
 * and are awaited with waitFor.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.SlideShowActivity;
import net.ixvelix.webdisk.views.WebImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The slideshow of the images of the current folder, remote and local. */
@RunWith(RobolectricTestRunner.class)
public class MediaSlideshowTest extends MediaSupport {

    @Test
    public void remoteSlideshowShowsExifAndDeletesOnThePeer() throws Exception {
        peer = new WebDavPeer();
        jpeg(peer.file("a.jpg"));
        jpeg(peer.file("b.png"));
        // Two image files and one text file, so the pager below should end up with two pages.
        write(peer.file("n.txt"), "not an image");
        RemoteBrowser browser = openPeer();
        menu(browser, R.id.mnuSlideshow);
        SlideShowActivity show = start(browser, SlideShowActivity.class).get();
        assertEquals("a.jpg", show.getTitle().toString());

        ViewPager pager = show.findViewById(R.id.viewPager);
        // Waits until the pager has built both pages and the first WebImageView has its items,
        // which the info dialog lists.
        waitFor(() -> pager.getChildCount() == 2 && ((WebImageView) pager.getChildAt(0)).getItems() != null);
        menu(show, R.id.imageInfo);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The first row is the make tag written by jpeg().
        assertEquals("Make: TestCam", items.getAdapter().getItem(0));

        menu(show, R.id.imageDelete);
        // Confirming deletes a.jpg on the peer; the show then moves on to b.png, which must be
        // left in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !peer.file("a.jpg").exists());
        waitFor(() -> show.getTitle().toString().equals("b.png"));
        assertTrue(peer.file("b.png").exists());
    }

    @Test
    public void localSlideshowDeletesFilesAndEndsWithTheLast() throws Exception {
        File dir = storageDir("pics");
        jpeg(new File(dir, "x.jpg"));
        jpeg(new File(dir, "y.jpg"));
        LocalBrowser browser = openLocal(dir);
        menu(browser, R.id.mnuLocalSlideshow);
        SlideShowActivity show = start(browser, SlideShowActivity.class).get();
        assertEquals("x.jpg", show.getTitle().toString());
        // Each delete is confirmed and awaited in turn; once the last image is gone the activity
        // finishes itself.
        for (String name : new String[] {"x.jpg", "y.jpg"}) {
            menu(show, R.id.imageDelete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !new File(dir, name).exists());
        }
        waitFor(show::isFinishing);

        // a folder without images: the browser says so and starts nothing
        write(new File(dir, "t.txt"), "text");
        // Reopening the folder, which now holds only t.txt: the slideshow item shows the no-images
        // alert, and no activity is started.
        LocalBrowser empty = openLocal(dir);
        menu(empty, R.id.mnuLocalSlideshow);
        assertEquals(empty.getString(R.string.msg_no_images_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /** A JPEG whose EXIF says it was taken with a "TestCam". */
    private static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64×48 ARGB_8888 bitmap compressed as JPEG at quality 90 gives a real JPEG file
            // that ExifInterface can read and rewrite.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        // saveAttributes writes the make tag back into the file, which therefore has to exist as a
        // JPEG before this point.
        exif.saveAttributes();
        return file;
    }
}
