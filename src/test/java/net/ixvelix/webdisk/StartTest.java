/*
 * Starts WebDAVNav with one saved site, waits for the server list to fill in, then prints the
 * texts on screen and saves a screenshot of the window. The layout and text-collection helpers
 * come from the shared test base, and native graphics mode lets drawing produce real pixels. The
 * assertions check for one list entry and for the site's name among the collected texts.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it: WebDAVNav is launched with WebDAVNavApp,
 * the texts on the screen are printed and a screenshot is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsTheServerList() throws Exception {
        Site site = new Site();
        site.setCommonName("Home NAS");
        site.setRootUri("http://127.0.0.1:8080/dav/");
        AppSettings.getInstance().addServer(site);

        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.getListView();
        // The list adapter arrives asynchronously, so layout and capture wait until at least one
        // row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View screen = nav.getWindow().getDecorView();
        // Laying out the decor view gives it the width and height used for the bitmap.
        layout(screen);

        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("WebDAVNav shows: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if the target folder is
        // missing, opening the stream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals(1, list.getAdapter().getCount());
        // Printing all texts in the failure message shows what the screen held when the name is
        // missing.
        assertTrue(texts.toString(), texts.contains("Home NAS"));
    }
}
