/*
 * Checks the EPUB reader on a tiny two-chapter book that book() writes as a zip. The book is
 * opened from local storage or from a WebDAV peer. shown() reads the last HTML the reader handed
 * to its WebView, and every check on the page goes through it. press() clicks a toolbar button and
 * then checks that text. The tests also check the settings the reader saves, reopen the book from
 * the same intent, and use the table-of-contents activity.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.ePubTOCViewActivity;
import net.ixvelix.webdisk.Activities.ePubViewActivity;
import net.ixvelix.webdisk.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Reading an EPUB. */
@RunWith(RobolectricTestRunner.class)
public class MediaEpubTest extends MediaSupport {

    /** A two-chapter EPUB 2 book with an NCX table of contents. */
    private static File book(File file) throws Exception {
        // A peer folder may not exist yet, and FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        // container.xml points to content.opf. The spine order c1, c2 sets what forward and back
        // step through, and the two NCX navPoints become the two rows of the table of contents.
        String[][] entries = {
            {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<package><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tiny Book</dc:title>"
                + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/><item id=\"c1\" href=\"ch1.xhtml\"/>"
                + "<item id=\"c2\" href=\"ch2.xhtml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
            {"OEBPS/toc.ncx", "<ncx><docTitle><text>Tiny Book</text></docTitle><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
                + "</navMap></ncx>"},
            {"OEBPS/ch1.xhtml", "<html><head></head><body><p>Chapter one text</p></body></html>"},
            {"OEBPS/ch2.xhtml", "<html><head></head><body><p>Chapter two text</p></body></html>"},
        };
        // Entries are written in array order, each as UTF-8 text.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String shown(ePubViewActivity reader) {
        // Null means no page was loaded yet; returning "" makes contains checks fail instead of
        // throwing, and lets the missing-book test expect "".
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) reader.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Presses a tool button, then the page shown must hold the text. */
    private static void press(Activity reader, int id, String text) {
        // Any page contains "", so calls that pass "" only check that the click ran.
        reader.findViewById(id).performClick();
        assertTrue(shown((ePubViewActivity) reader).contains(text));
    }

    @Test
    public void readsChaptersChangesTextAndThemeKeepsThePlaceAndOpensTheContents() throws Exception {
        File dir = storageDir("books");
        File epub = book(new File(dir, "tiny.epub"));
        LocalBrowser browser = openLocal(dir);
        click(browser, "tiny.epub");
        // Peeking leaves the intent in place for start, and it is kept so the same book can be
        // opened again later.
        Intent open = shadowOf(browser).peekNextStartedActivity();
        ePubViewActivity reader = start(browser, ePubViewActivity.class).get();
        waitFor(() -> shown(reader).contains("Chapter one text"));
        assertEquals("Tiny Book", reader.getTitle().toString());
        assertTrue(shown(reader).contains("day_reset.css"));

        // With two spine items, forward on chapter two and back on chapter one stay where they are
        // and do not wrap.
        press(reader, R.id.tool_forward, "Chapter two text");
        press(reader, R.id.tool_forward, "Chapter two text");
        press(reader, R.id.tool_back, "Chapter one text");
        press(reader, R.id.tool_back, "Chapter one text");

        ShadowWebView page = shadowOf((WebView) reader.findViewById(R.id.WebView));
        press(reader, R.id.tool_larger, "");
        // Size changes go to the page as a javascript: call rather than a reload. One larger step
        // gives 120%, and four smaller steps go 100, 80, 60, 40.
        assertEquals("javascript:addNewCSSRule('body', 'font-size: 120%!important;');", page.getLastLoadedUrl());
        for (int i = 0; i < 4; i++) {
            press(reader, R.id.tool_smaller, "");
        }
        // 40 % is the least: the button goes off as it is reached
        assertTrue(page.getLastLoadedUrl().contains("font-size: 40%"));
        assertFalse(reader.findViewById(R.id.tool_smaller).isEnabled());
        press(reader, R.id.tool_larger, "");
        // Switching the theme reloads the page with the night stylesheet, and the new page carries
        // the current 60% size.
        press(reader, R.id.tool_theme, "night_reset.css");
        assertTrue(shown(reader).contains("font-size: 60%"));
        press(reader, R.id.tool_forward, "Chapter two text");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reader);
        // The place is stored under the MD5 hex of the book's path, with the chapter href as its
        // value.
        assertEquals("ch2.xhtml", prefs.getString(StringUtil.md5Hex(epub.getPath()), null));
        assertEquals(60, prefs.getInt("ebookTextSize", 0));
        assertTrue(prefs.getBoolean("ebookNightStyle", false));

        // opened again, the book goes on where it was left, in the same style
        ePubViewActivity again = Robolectric.buildActivity(ePubViewActivity.class, open).setup().get();
        waitFor(() -> shown(again).contains("Chapter two text"));
        assertTrue(shown(again).contains("night_reset.css"));

        menu(again, R.id.mnuTOC);
        // Unlike peek, this takes the intent, so it can be used to build the contents activity.
        Intent toc = shadowOf(again).getNextStartedActivity();
        ePubTOCViewActivity contents = Robolectric.buildActivity(ePubTOCViewActivity.class, toc).setup().get();
        assertEquals(2, contents.getListView().getAdapter().getCount());
        // Picking the first row finishes the contents activity with a result, which is handed to
        // the reader with receiveResult.
        contents.getListView().performItemClick(null, 0, 0);
        assertTrue(contents.isFinishing());
        shadowOf(again).receiveResult(toc, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        assertTrue(shown(again).contains("Chapter one text"));
        // Forward then goes to chapter two, so the reader's place follows the jump made from the
        // contents.
        press(again, R.id.tool_forward, "Chapter two text");
    }

    @Test
    public void aRemoteBookIsDownloadedReadAndItsCopyRemoved() throws Exception {
        peer = new WebDavPeer();
        book(peer.file("tiny.epub"));
        RemoteBrowser browser = openPeer();
        // Temporary files from earlier tests are listed first, so only the ones this download
        // leaves count.
        List<String> before = copies();
        click(browser, "tiny.epub");
        ePubViewActivity reader = start(browser, ePubViewActivity.class).get();
        waitFor(() -> shown(reader).contains("Chapter one text"));
        List<String> left = copies();
        left.removeAll(before);
        assertEquals(List.of(), left);
    }

    @Test
    public void toolsAndContentsWaitForABookThatIsNotThere() throws Exception {
        peer = new WebDavPeer();
        book(peer.file("tiny.epub"));
        RemoteBrowser browser = openPeer();
        click(browser, "tiny.epub");
        // The peer is closed after the click and before the reader starts, so the download fails.
        peer.close();
        peer = null;
        ePubViewActivity reader = start(browser, ePubViewActivity.class).get();
        // The failure shows a dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no book loaded, forward shows nothing and the contents item is handled but opens no
        // activity.
        reader.findViewById(R.id.tool_forward).performClick();
        assertTrue(menu(reader, R.id.mnuTOC));
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertEquals("", shown(reader));
    }

    /** The temporary files a download makes ("webdisk*.tmp"). */
    private static List<String> copies() {
        // Only names matching webdisk*.tmp in the system temp folder are listed.
        return new ArrayList<>(List.of(new File(System.getProperty("java.io.tmpdir"))
                .list((d, n) -> n.startsWith("webdisk") && n.endsWith(".tmp"))));
    }
}
