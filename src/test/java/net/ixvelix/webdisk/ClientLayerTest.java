/*
 * Checks the parsing and URL-coding helpers that the remote jobs use, with fixed inputs and no
 * network. A PROPFIND multistatus reply and a base URL go into PropfindParser, and the FSItem list
 * that comes back is checked for its order, names, URIs, sizes and dates. The URL test encodes a
 * full URL with EncodingUtils, decodes it back with UrlCodec, and checks how StringUtil treats a
 * broken escape.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.PropfindParser;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.UrlCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the client layer that the remote jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClientLayerTest extends AppTest {

    /**
     * Three responses: the listed folder itself, a file whose href is percent-encoded UTF-8 with a
     * size and a last-modified date, and a subfolder whose href has no trailing slash. The file
     * comes before the subfolder, so the test can see that folders are moved to the front.
     */
    private static final String MULTISTATUS = "<?xml version=\"1.0\"?>"
            + "<D:multistatus xmlns:D=\"DAV:\">"
            + "<D:response><D:href>/dav/docs/</D:href><D:propstat><D:prop>"
            + "<D:resourcetype><D:collection/></D:resourcetype></D:prop>"
            + "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "<D:response><D:href>/dav/docs/My%20Report%20%C3%A9t%C3%A9.txt</D:href><D:propstat><D:prop>"
            + "<D:resourcetype/><D:getcontentlength>1234</D:getcontentlength>"
            + "<D:getlastmodified>Sun, 06 Nov 1994 08:49:37 GMT</D:getlastmodified></D:prop>"
            + "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "<D:response><D:href>/dav/docs/photos</D:href><D:propstat><D:prop>"
            + "<D:resourcetype><D:collection/></D:resourcetype></D:prop>"
            + "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "</D:multistatus>";

    @Test
    public void propfindGivesFoldersFirstDecodedAndSkipsTheFolderItself() {
        // The base URL is the folder's own URL, so its response is dropped and two items remain.
        ArrayList<?> items = new PropfindParser().parseItems(MULTISTATUS, "http://127.0.0.1:8080/dav/docs/");
        assertEquals(2, items.size());
        FSItem folder = (FSItem) items.get(0);
        FSItem file = (FSItem) items.get(1);
        assertTrue(folder.isDirectory());
        assertEquals("photos", folder.getName());
        // The subfolder's href had no trailing slash; the full URI is the base's scheme and host
        // plus the href, with a slash added.
        assertEquals("http://127.0.0.1:8080/dav/docs/photos/", folder.getDavUri());
        assertFalse(file.isDirectory());
        assertEquals("My Report \u00e9t\u00e9.txt", file.getName());
        assertEquals(1234.0, file.getSize(), 0);
        // The date in the reply, read as GMT, is 784111777000 ms since the epoch.
        assertEquals(784111777000L, file.getModifiedDate().getTime());
        // the folder has no size and no date: nothing is made up
        assertNull(folder.getModifiedDate());

        PropfindParser filesOnly = new PropfindParser();
        filesOnly.setFoldersExcluded(true);
        // This base URL has no trailing slash, yet the folder itself is still left out, so only
        // the file remains.
        assertEquals(1, filesOnly.parseItems(MULTISTATUS, "http://127.0.0.1:8080/dav/docs").size());
        // Input that does not parse gives null, not an empty list.
        assertNull(new PropfindParser().parseItems("<not xml", "http://127.0.0.1/"));
    }

    @Test
    public void urlEncodingKeepsPathSeparatorsAndRoundTripsNonAscii() throws Exception {
        String url = "http://host:8080/a b/c#d?e&f+g/\u00fcml\u00e4ut \u65e5\u672c.txt";
        String encoded = EncodingUtils.encode(url, "utf-8", EncodingUtils.FLAG_DEFAULT, false);
        // Scheme, host, port and slashes are kept as they are. Space, '#', '?', '&' and '+' become
        // escapes, and non-ASCII letters become escapes of their UTF-8 bytes.
        assertEquals("http://host:8080/a%20b/c%23d%3Fe%26f%2Bg/%C3%BCml%C3%A4ut%20%E6%97%A5%E6%9C%AC.txt", encoded);
        assertEquals(url, UrlCodec.decode(encoded, "UTF-8"));
        // a '+' in a file name stays a '+', unlike form decoding
        assertEquals("a+b c", UrlCodec.decode("a+b%20c", "UTF-8"));
        // With the last argument true, the space comes out either as '+' or unescaped; the replace
        // maps both back to a space.
        assertEquals("a b", EncodingUtils.encode("a b", "utf-8", EncodingUtils.FLAG_DEFAULT, true).replace('+', ' '));
        // a broken escape is left as it is by the path decoder
        assertEquals("100%zz", StringUtil.urlDecode("100%zz"));
    }
}
