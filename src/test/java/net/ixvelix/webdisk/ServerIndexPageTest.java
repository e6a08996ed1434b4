/*
 * Checks the folder index page the app's server returns when a browser asks for a folder. Each
 * test puts files in the download folder before the app starts, fetches a page through the raw
 * HTTP helper and compares fixed HTML row prefixes built by row. It takes the entry links out of
 * the page with href, then follows them to check that they lead back to the server. The page's
 * scripts and stylesheet are fetched as well, and a file of the same name in the served folder
 * takes their place.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A browser asking the app's server for a folder gets the HTML index page. */
@RunWith(RobolectricTestRunner.class)
public class ServerIndexPageTest extends ServerTestBase {

    /** The start of the page's row for one entry, up to its size class. */
    private static String row(String href, String name, String extra, int size) {
        // The row ends at the size cell's opening tag, so a caller can add "-" for a folder or
        // test the prefix alone; size 2048 gives class "filesize-2048".
        return String.format("<tr><td><a href=\"%s\">%s</a>%s</td><td class=\"filesize-%d\">", href, name, extra, size);
    }

    /** The link of the row named name. */
    private static String href(String page, String name) {
        // The search for the closing quote, name and closing tag finds the row's link end;
        // lastIndexOf then searches backwards from there for the nearest opening anchor.
        int end = page.indexOf("\">" + name + "</a>");
        // The +9 skips the nine characters of the opening anchor text up to and including its
        // quote, leaving only the link text.
        return page.substring(page.lastIndexOf("<a href=\"", end) + 9, end);
    }

    @Test
    public void browserGetsTheIndexPageWithItsScriptsAndCss() throws Exception {
        Site site = new Site();
        site.setCommonName("Home NAS");
        site.setRootUri("http://127.0.0.1:1/");
        AppSettings.getInstance().addServer(site);
        // The site's uuid names a folder inside the download folder; the page should show the
        // site's common name under that folder.
        String uuid = ((Site) AppSettings.getInstance().getServers().get(0)).getUuid();
        new File(root, uuid).mkdir();
        // 2048 zero bytes give a known size that both the size class and the later download can be
        // checked against.
        Files.write(new File(root, "notes.txt").toPath(), new byte[2048]);
        startApp(true);

        Resp page = http("GET", "/", null);
        assertEquals(200, page.status);
        assertEquals("text/html; charset=\"utf-8\"", page.headers.get("content-type"));
        // Content-Length counts encoded bytes, not characters, so it is compared with the raw body
        // length.
        assertEquals("" + page.bytes.length, page.headers.get("content-length"));
        assertTrue(page.body, page.body.contains("<title>Downloads</title>") && page.body.contains("<h1>Downloads</h1>"));
        // Folders first; a site's download folder shows the site's name under it. Each link
        // leads back to the entry.
        String rows = page.body.substring(page.body.indexOf("<tbody>"), page.body.indexOf("</tbody>"));
        // Splitting on the row tag gives one more piece than there are rows, so the count is
        // length minus one.
        assertEquals(2, rows.split("<tr>").length - 1);
        String folder = href(rows, uuid);
        String notes = href(rows, "notes.txt");
        // startsWith checks that the folder row comes first and that its size cell shows "-"
        // instead of a number.
        assertTrue(rows, rows.startsWith("<tbody>\n" + row(folder, uuid, "<br /><span class=\"folder-alias\">Home NAS</span>", 0) + "-</td>"));
        assertTrue(rows, rows.contains(row(notes, "notes.txt", "", 2048)));
        String prefix = "http://127.0.0.1:" + port + "/";
        assertTrue(folder, folder.startsWith(prefix) && notes.startsWith(prefix));
        // Cutting prefix.length() - 1 characters keeps the leading slash, so the absolute link
        // becomes a request path such as "/notes.txt".
        assertEquals(2048, http("GET", notes.substring(prefix.length() - 1), null).bytes.length);
        assertTrue(http("GET", folder.substring(prefix.length() - 1), null).body.contains("<h1>" + uuid + "</h1>"));

        // The page's scripts and stylesheet come from the web-assets folder WebDAVNav filled.
        File www = new File(AppSettings.getInstance().getWwwDir());
        for (String asset : new String[] {"jquery_min.js", "jquery_tablesorter.js", "screen.css"}) {
            assertTrue(asset, page.body.contains("\"/" + asset + "\""));
            Resp r = http("GET", "/" + asset, null);
            assertEquals(asset, 200, r.status);
            assertArrayEquals(asset, Files.readAllBytes(new File(www, asset).toPath()), r.bytes);
        }
        assertTrue(http("GET", "/jquery_min.js", null).body.startsWith("/*! jQuery v3"));
        assertTrue(http("GET", "/jquery_tablesorter.js", null).body.contains("tablesorter"));
        assertEquals("text/css", http("HEAD", "/screen.css", null).headers.get("content-type"));
        assertEquals(404, http("GET", "/nothing.css", null).status);
    }

    @Test
    public void subfolderPageLinksBackAndOwnFilesWinOverAssets() throws Exception {
        new File(root, "docs/sub").mkdirs();
        Files.write(new File(root, "docs/sub/ä.txt").toPath(), "x".getBytes());
        Files.write(new File(root, "screen.css").toPath(), "mine".getBytes());
        startApp(true);

        Resp page = http("GET", "/docs/sub", null);
        assertTrue(page.body, page.body.contains("<h1>sub</h1>"));
        // The parent entry ".." links to the parent folder with a trailing slash and has no size.
        assertTrue(page.body, page.body.contains(row("/docs/", "..", "", 0) + "-</td>"));
        // Links to files are absolute URLs on the server's own port, and the non-ASCII name
        // appears unencoded.
        assertTrue(page.body, page.body.contains(row("http://127.0.0.1:" + port + "/docs/sub/ä.txt", "ä.txt", "", 1)));
        assertEquals("" + page.bytes.length, page.headers.get("content-length"));
        // A file named screen.css in the served root is returned instead of the bundled
        // stylesheet.
        assertEquals("mine", new String(http("GET", "/screen.css", null).bytes, StandardCharsets.UTF_8));
    }
}
