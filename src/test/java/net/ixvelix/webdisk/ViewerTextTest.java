package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.ixvelix.webdisk.Activities.GenericViewActivity;
import net.ixvelix.webdisk.client.WebDavClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J46: text, source, markdown, CSV and HTML in GenericViewActivity, local and remote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTextTest extends ViewerBase {

    @Test
    public void viewsLocalTextSourceMarkdownCsvAndHtml() throws Exception {
        // LocalBrowser.openCode: a .txt file without highlighting, other text with it
        String text = page(open(GenericViewActivity.class, file("x.txt", "a < b & c").getPath(), "syntax", false));
        assertTrue(text, text.contains("<pre><code>a &lt; b &amp; c\n</code></pre></body>"));
        assertFalse(text.contains("hljs"));
        GenericViewActivity code = open(GenericViewActivity.class, file("Main.java", "class A {}").getPath(), "syntax", true);
        String source = page(code);
        assertTrue(source, source.contains("<script src=\"highlight.js\"></script>")
                && source.contains("<code>class A {}\n</code></pre><script>hljs.tabReplace = '    ';hljs.initHighlightingOnLoad();"));
        assertEquals("file:///android_asset/", loaded(code).baseUrl);
        // the build ships a highlight.js that still has the call the page makes
        try (InputStream in = code.getAssets().open("highlight.js")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("initHighlightingOnLoad"));
        }
        code.getAssets().open("highlight_default.css").close();
        assertEquals("Main.java", code.getTitle().toString());

        String md = page(open(GenericViewActivity.class, file("r.md", "# T\n\n*x* and `y`").getPath(), "syntax", false, "markdown", true));
        assertTrue(md, md.startsWith("<!DOCTYPE html>") && md.contains("<h1>T</h1>\n<p><em>x</em> and <code>y</code></p>"));
        assertFalse(md.contains("{$content}"));

        // LocalBrowser.openPlainText for CSV; quoted fields keep their separators and quotes
        String csv = page(open(GenericViewActivity.class,
                file("a.csv", "a,b\n1,\"<2>, \"\"two\"\"\"\n").getPath(), "syntax", false, "markdown", false));
        assertTrue(csv, csv.contains("<table><tr><td>a</td><td>b</td></tr><tr><td>1</td><td>&lt;2&gt;, &quot;two&quot;</td></tr></table>"));

        File html = file("p.html", "<p>Hi <img src=\"i.png\"></p>");
        GenericViewActivity view = open(GenericViewActivity.class, html.getPath(), "syntax", false);
        assertEquals("<p>Hi <img src=\"i.png\"></p>\n", page(view));
        // relative links resolve beside the file
        assertEquals(tmp.getRoot().toURI().toURL().toString(), loaded(view).baseUrl);
    }

    @Test
    public void remoteFileIsDownloadedToATempFileThatGoesWhenTheScreenStops() throws Exception {
        try (WebDavPeer peer = new WebDavPeer()) {
            Files.write(peer.file("Main.java").toPath(), "int x = 1 < 2;".getBytes());
            new File(peer.root, "docs").mkdir();
            Files.write(peer.file("docs/p.html").toPath(), "<b>remote</b>".getBytes());
            connect(peer);
            Set<String> before = temps();

            // RemoteBrowser.showSourceCode
            ActivityController<GenericViewActivity> c = Robolectric.buildActivity(GenericViewActivity.class,
                    intent(GenericViewActivity.class, peer.url() + "Main.java", "syntax", true)).setup();
            assertTrue(page(c.get()).contains("<code>int x = 1 &lt; 2;\n</code>"));
            Set<String> temps = temps();
            temps.removeAll(before);
            assertEquals(1, temps.size());
            File temp = new File(System.getProperty("java.io.tmpdir"), temps.iterator().next());
            assertTrue(temp.getName().endsWith(".java") && temp.exists());
            c.pause().stop();
            assertFalse(temp.exists());

            // RemoteBrowser.showUnformatted: the page's base is the remote folder
            GenericViewActivity html = open(GenericViewActivity.class, peer.url() + "docs/p.html", "image", false);
            assertEquals("<b>remote</b>\n", page(html));
            assertEquals(peer.url() + "docs/", loaded(html).baseUrl);
        }
    }

    @Test
    public void unreachableServerShowsAnError() throws Exception {
        WebDavClient.recreate().setClientTag("http://127.0.0.1:1/");
        GenericViewActivity view = open(GenericViewActivity.class, "http://127.0.0.1:1/x.txt", "syntax", false);
        // the download's progress dialog comes first
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.title_error), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
        assertEquals(null, loaded(view));
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }

    private static Set<String> temps() {
        String[] names = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("webdavnav"));
        return new HashSet<>(Arrays.asList(names));
    }
}
