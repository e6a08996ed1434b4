/*
 * Robolectric tests that build small DOCX, ODT and ODS archives, open them in DOCViewActivity and
 * check fragments of the HTML it produces, the files written beside it, and how it handles tapped
 * links. Each test goes from a zipped fixture through open and page to string checks. tapLink
 * drives the web view client's URL handling and returns the confirmation dialog this raises; the
 * first test then accepts one such dialog and cancels another. Damaged inputs are checked by
 * waiting for the latest dialog to close and then finding that nothing was loaded. The locale test
 * restores the default locale in finally, so later tests keep their number format.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Locale;

import net.ixvelix.webdisk.Activities.DOCViewActivity;
import net.ixvelix.webdisk.Activities.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** DOCX, ODT and ODS shown as HTML, with links asking before they open in the web browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerDocTest extends ViewerBase {

    /**
     * Opening of a relationship element up to the type namespace. Callers append the kind
     * (hyperlink, image) and close the Type quote themselves, so each concatenation yields one
     * element per target.
     */
    static final String REL = "<Relationship Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

    /**
     * One DOCX covers a styled title, a numbered item, a hyperlink, a table and the same EMF
     * picture reached twice: once through DrawingML (a:blip r:embed) and once through VML
     * (v:imagedata r:id), both through relationship rId3.
     */
    @Test
    public void docxIsShownWithItsPicturesAndLinksAskBeforeOpening() throws Exception {
        File docx = file("report.docx", zip("word/document.xml", "<w:document><w:body>"
                        + "<w:p><w:pPr><w:pStyle w:val=\"Title\"/></w:pPr><w:r><w:rPr><w:b/></w:rPr><w:t>Hello &amp; welcome</w:t></w:r></w:p>"
                        + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>item</w:t></w:r></w:p>"
                        + "<w:p><w:hyperlink r:id=\"rId2\"><w:r><w:t>site</w:t></w:r></w:hyperlink></w:p>"
                        + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>cell</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                        + "<w:p><w:r><w:drawing><pic:pic><a:blip r:embed=\"rId3\"/></pic:pic></w:drawing></w:r></w:p>"
                        + "<w:p><w:r><w:pict><v:shape><v:imagedata r:id=\"rId3\"/></v:shape></w:pict></w:r></w:p></w:body></w:document>",
                "word/styles.xml", "<w:styles><w:style w:styleId=\"Title\"><w:rPr><w:sz w:val=\"56\"/></w:rPr></w:style></w:styles>",
                "word/numbering.xml", "<w:numbering><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\"><w:start w:val=\"3\"/>"
                        + "</w:lvl></w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>",
                "word/_rels/document.xml.rels", "<Relationships>" + REL + "hyperlink\" Id=\"rId2\" Target=\"http://example.com/\"/>"
                        + REL + "image\" Id=\"rId3\" Target=\"media/image1.emf\"/></Relationships>",
                "word/media/image1.emf", emf()));
        // LocalBrowser.openDoc
        DOCViewActivity view = open(DOCViewActivity.class, docx.getPath());
        // The Title style's w:sz of 56 is in half-points, so the style sheet must say 28pt. The
        // numbering's w:start of 3 makes the first item's bullet read "3." rather than "1.".
        String html = page(view);
        assertTrue(html, html.contains(".Title {\nfont-size:28pt;}")
                && html.contains("<p class=\"Title\"><span style=\"font-weight:bold;\">Hello &amp; welcome</span>")
                && html.contains("<p><span class=\"bullet\">3.</span><span>item</span>\n</p>")
                && html.contains("<a href=\"http://example.com/\"><span>site</span>\n</a>")
                && html.contains("<table><tr><td><p><span>cell</span>\n</p>\n</td>\n</tr></table>"));
        // the EMF picture becomes a PNG (DrawingML) and an SVG (VML) beside the page
        assertTrue(html, html.contains("<img src=\"media/image1.png\" alt=\"\" />")
                && html.contains("<img src=\"media/image1.svg\"  width=\"100%\" height=\"100%\" alt=\"\" />"));
        // The page's base URL is a file URI of the folder the converted files were written to, so
        // the PNG and SVG named in the img tags are looked up relative to it.
        File word = new File(URI.create(loaded(view).baseUrl));
        ViewerImageTest.assertDib(new File(word, "media/image1.png"));
        // The SVG must carry the EMF sample's text, the same check the image test makes on
        // converted EMF drawings.
        assertTrue(read(new File(word, "media/image1.svg")).contains(">Hi</text>"));
        // The activity title is the document's file name, not its path.
        assertEquals("report.docx", view.getTitle().toString());

        // a tapped web link asks first; OK opens it in the app's web browser
        AlertDialog dialog = tapLink(view, "http://example.com/");
        assertEquals("Open http://example.com/ in the web browser?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(view).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        // The link reaches WebBrowser in the mediaPath extra; storagePath only has to be present.
        assertEquals("http://example.com/", browser.getStringExtra("mediaPath"));
        assertTrue(browser.getStringExtra("storagePath") != null);
        // Cancel opens nothing; the page's own style sheets load in place
        tapLink(view, "https://example.org/x").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so the WebBrowser intent taken above is
        // gone and null here means Cancel started nothing.
        assertNull(shadowOf(view).getNextStartedActivity());
        // A file: URL returns false, so the web view loads it itself and no dialog is raised.
        assertFalse(shadowOf(webView(view)).getWebViewClient().shouldOverrideUrlLoading(webView(view), "file:///w/a.css"));
    }

    /**
     * Runs under a German default locale, where formatted numbers would normally use a decimal
     * comma, to prove widths and spacing are written with a point.
     */
    @Test
    public void docxSubItemsBookmarksWidthsAndSpacingKeepTheirMeaning() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File docx = file("notes.docx", zip("word/document.xml", "<w:document><w:body>"
                            + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>one</w:t></w:r></w:p>"
                            + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"1\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>sub</w:t></w:r></w:p>"
                            + "<w:p><w:bookmarkStart w:id=\"0\" w:name=\"end\"/><w:hyperlink w:anchor=\"end\"><w:r><w:t>back</w:t></w:r></w:hyperlink></w:p>"
                            + "<w:p><w:r><w:rPr><w:b w:val=\"0\"/></w:rPr><w:t>plain</w:t></w:r></w:p>"
                            + "<w:tbl><w:tr><w:tc><w:tcPr><w:tcW w:w=\"2880\" w:type=\"dxa\"/></w:tcPr><w:p><w:r><w:t>cell</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                            + "</w:body></w:document>",
                    "word/styles.xml", "<w:styles><w:style w:styleId=\"Note\"><w:pPr><w:spacing w:before=\"240\"/></w:pPr></w:style></w:styles>",
                    "word/_rels/document.xml.rels", "<Relationships/>"));
            // This archive has no word/numbering.xml, yet the checks expect "1." and "1.1" for
            // levels 0 and 1. A bookmark named end becomes a target, and w:anchor becomes a #end
            // link. Twips divide by 20: the cell width 2880 gives 144.00pt, and the Note spacing
            // 240 gives 12.00pt.
            String html = page(open(DOCViewActivity.class, docx.getPath()));
            // the first sub-item is 1.1; a bookmark is a target and an anchor link points to it
            assertTrue(html, html.contains("<span class=\"bullet\">1.</span><span>one</span>")
                    && html.contains("<span class=\"bullet lvl1\">1.1</span><span>sub</span>")
                    && html.contains("<a id=\"end\"></a><a href=\"#end\"><span>back</span>\n</a>")
                    && html.contains("<span style=\"font-weight:normal;\">plain</span>"));
            // twips become points, written with a decimal point whatever the device's language
            assertTrue(html, html.contains("<td style=\"width:144.00pt;\">")
                    && html.contains(".Note {\nmargin-top: 12.00pt;}"));
        } finally {
            // Restoring the locale in finally keeps later tests in the same JVM from inheriting
            // Germany, whether or not the asserts pass.
            Locale.setDefault(locale);
        }
    }

    /**
     * Both archives stop inside the body element, so their content XML is cut short; the loop
     * checks ODT and DOCX the same way.
     */
    @Test
    public void unreadableDocumentBodyEndsTheWaitAndShowsNothing() throws Exception {
        File odt = file("cut.odt", zip("styles.xml", "<office:document-styles/>",
                "content.xml", "<office:document-content><office:body>"));
        File docx = file("cut.docx", zip("word/document.xml", "<w:document><w:body>",
                "word/styles.xml", "<w:styles/>", "word/_rels/document.xml.rels", "<Relationships/>"));
        for (File f : new File[] {odt, docx}) {
            DOCViewActivity view = open(DOCViewActivity.class, f.getPath());
            // The latest dialog closing marks the end of the attempt; only after that does a null
            // loaded result mean nothing was shown.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(loaded(view));
        }
    }

    /**
     * An ODT heading and span with no style name must come out as bare h2 and span tags with no
     * class attribute; outline-level 2 picks h2.
     */
    @Test
    public void odtHeadingsAndSpansWithoutStyleKeepTheirTags() throws Exception {
        File odt = file("plain.odt", zip("styles.xml", "<office:document-styles/>", "content.xml",
                "<office:document-content><office:body><office:text><text:h text:outline-level=\"2\">Plan</text:h>"
                        + "<text:p>Go <text:span>now</text:span></text:p></office:text></office:body></office:document-content>"));
        String html = page(open(DOCViewActivity.class, odt.getPath()));
        assertTrue(html, html.contains("<h2>Plan</h2><p>Go <span>now</span>\n</p>"));
    }

    /**
     * Feeds the URL to the web view client as if the page navigated, and requires the client to
     * claim the navigation by returning true. It then waits until a different alert dialog from
     * the one shown before becomes the latest, and returns it. Comparing against the earlier
     * dialog keeps a dialog left from a previous tap from being taken for the new one.
     */
    private static AlertDialog tapLink(DOCViewActivity view, String url) throws Exception {
        WebView wv = webView(view);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Covers three inputs: an ODT with an automatic style and a link, a file that is not a zip at
     * all, and an ODS fetched from a local WebDAV peer.
     */
    @Test
    public void odtAndOdsAreShownAsHtml() throws Exception {
        String styles = "<office:document-styles/>";
        File odt = file("letter.odt", zip("styles.xml", styles, "content.xml", "<office:document-content><office:automatic-styles>"
                + "<style:style style:name=\"P1\"><style:text-properties fo:font-weight=\"bold\"/></style:style></office:automatic-styles>"
                + "<office:body><office:text><text:h text:style-name=\"H\" text:outline-level=\"1\">Dear</text:h>"
                + "<text:p text:style-name=\"P1\">Hi <text:a xlink:href=\"http://example.org/\">there</text:a></text:p>"
                + "</office:text></office:body></office:document-content>"));
        String html = page(open(DOCViewActivity.class, odt.getPath()));
        // P1's bold text property becomes a .P1 rule, and text:a becomes a plain anchor inside the
        // paragraph.
        assertTrue(html, html.contains(".P1 {\nfont-weight : bold;\n}")
                && html.contains("<h1 class=\"H\">Dear</h1><p class=\"P1\">Hi <a href=\"http://example.org/\">there</a>\n</p>"));

        // a damaged document: the wait ends and nothing is shown
        DOCViewActivity broken = open(DOCViewActivity.class, file("broken.odt", "not a zip").getPath());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(loaded(broken));

        // try-with-resources closes the peer even when an assert fails.
        try (WebDavPeer peer = new WebDavPeer()) {
            Files.write(peer.file("sheet.ods").toPath(), zip("styles.xml", styles, "content.xml",
                    "<office:document-content><office:body><office:spreadsheet><table:table table:name=\"S\"><table:table-row>"
                            + "<table:table-cell><text:p>1</text:p></table:table-cell><table:table-cell><text:p>a&lt;b</text:p></table:table-cell>"
                            + "</table:table-row></table:table></office:spreadsheet></office:body></office:document-content>"));
            connect(peer);
            // RemoteBrowser.openDocument: downloaded to a temporary file, which goes once converted
            DOCViewActivity sheet = open(DOCViewActivity.class, peer.url() + "sheet.ods");
            // The cell text a&lt;b stays escaped in the output rather than turning into markup.
            assertTrue(page(sheet), page(sheet).contains("<table><tr><td><p>1</p>\n</td><td><p>a&lt;b</p>\n</td></tr></table>"));
            // Leftovers are counted by the webdavnav prefix and .ods suffix; zero means the
            // downloaded copy was deleted. A stale file from an earlier run would also fail this
            // check.
            assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.matches("webdavnav.*\\.ods")).length);
        }
    }
}
