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
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.ixvelix.webdisk.Activities.DOCViewActivity;
import net.ixvelix.webdisk.Activities.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J50: DOCX, ODT and ODS shown as HTML, links asking before they open; J53: printing the document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerDocTest extends ViewerBase {

    static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
    static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    static final String ODF = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
            + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
            + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
            + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
            + " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
            + " xmlns:xlink=\"http://www.w3.org/1999/xlink\"";

    /** A DOCX with a styled paragraph, a link, a table cell and an EMF picture twice (DrawingML and VML). */
    private File docx() throws Exception {
        byte[] doc = zip(
                "word/document.xml", "<w:document " + W + "><w:body>"
                        + "<w:p><w:pPr><w:pStyle w:val=\"Title\"/></w:pPr><w:r><w:rPr><w:b/></w:rPr><w:t>Hello &amp; welcome</w:t></w:r></w:p>"
                        + "<w:p><w:hyperlink r:id=\"rId2\"><w:r><w:t>site</w:t></w:r></w:hyperlink></w:p>"
                        + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>cell</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                        + "<w:p><w:r><w:drawing><pic:pic><a:blip r:embed=\"rId3\"/></pic:pic></w:drawing></w:r></w:p>"
                        + "<w:p><w:r><w:pict><v:shape><v:imagedata r:id=\"rId3\"/></v:shape></w:pict></w:r></w:p>"
                        + "</w:body></w:document>",
                "word/styles.xml", "<w:styles " + W + "><w:style w:styleId=\"Title\"><w:rPr><w:sz w:val=\"56\"/></w:rPr></w:style></w:styles>",
                "word/_rels/document.xml.rels", "<Relationships>"
                        + "<Relationship Id=\"rId2\" Type=\"" + REL + "hyperlink\" Target=\"http://example.com/\"/>"
                        + "<Relationship Id=\"rId3\" Type=\"" + REL + "image\" Target=\"media/image1.emf\"/></Relationships>");
        File f = file("report.docx", doc);
        // the picture: put the EMF sample into the archive beside the XML parts
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(URI.create("jar:" + f.toURI()),
                java.util.Collections.emptyMap())) {
            Files.createDirectories(zip.getPath("word/media"));
            Files.write(zip.getPath("word/media/image1.emf"), emf());
        }
        return f;
    }

    @Test
    public void docxIsShownAsHtmlWithItsPicturesAndLinksAskBeforeOpening() throws Exception {
        // LocalBrowser.openDoc
        DOCViewActivity view = open(DOCViewActivity.class, docx().getPath());
        String html = page(view);
        assertTrue(html, html.contains("<p class=\"Title\"><span style=\"font-weight:bold;\">Hello &amp; welcome</span>"));
        assertTrue(html, html.contains(".Title {\nfont-size:28pt;}"));
        assertTrue(html, html.contains("<a href=\"http://example.com/\"><span>site</span>\n</a>"));
        assertTrue(html, html.contains("<table><tr><td><p><span>cell</span>\n</p>\n</td>\n</tr></table>"));
        // the EMF picture becomes a PNG (DrawingML) and an SVG (VML) beside the page
        assertTrue(html, html.contains("<img src=\"media/image1.png\" alt=\"\" />")
                && html.contains("<img src=\"media/image1.svg\"  width=\"100%\" height=\"100%\" alt=\"\" />"));
        File word = new File(URI.create(loaded(view).baseUrl));
        ViewerImageTest.assertDib(new File(word, "media/image1.png"));
        assertTrue(new String(Files.readAllBytes(new File(word, "media/image1.svg").toPath()), StandardCharsets.UTF_8)
                .contains(">Hi</text>"));
        assertEquals("report.docx", view.getTitle().toString());

        // a tapped web link asks first; OK opens it in the app's web browser
        tapLink(view, "http://example.com/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open http://example.com/ in the web browser?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(view).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.com/", browser.getStringExtra("mediaPath"));
        assertTrue(browser.getExtras().toString(), browser.getStringExtra("storagePath") != null);

        // Cancel opens nothing; the page's own style sheets and scripts load in place
        tapLink(view, "https://example.org/x");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewClient client = shadowOf(webView(view)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView(view), "file:///x/word/style.css"));
        assertNull(shadowOf(view).getNextStartedActivity());

        // J53: print
        PrintManager printer = ViewerPdfTest.installPrintService(view);
        shadowOf(view).clickMenuItem(R.id.mnuPrint);
        assertEquals("WebDisk Document", printer.getPrintJobs().get(0).getInfo().getLabel());
    }

    private static void tapLink(DOCViewActivity view, String url) throws Exception {
        WebView wv = webView(view);
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    @Test
    public void odtAndOdsAreShownAsHtml() throws Exception {
        String styles = "<office:document-styles " + ODF + "/>";
        File odt = file("letter.odt", zip("styles.xml", styles, "content.xml", "<office:document-content " + ODF + ">"
                + "<office:automatic-styles><style:style style:name=\"P1\" style:family=\"paragraph\">"
                + "<style:text-properties fo:font-weight=\"bold\"/></style:style></office:automatic-styles>"
                + "<office:body><office:text><text:h text:style-name=\"H\" text:outline-level=\"1\">Dear</text:h>"
                + "<text:p text:style-name=\"P1\">Hi <text:a xlink:href=\"http://example.org/\">there</text:a></text:p>"
                + "</office:text></office:body></office:document-content>"));
        DOCViewActivity view = open(DOCViewActivity.class, odt.getPath());
        String html = page(view);
        assertTrue(html, html.contains(".P1 {\nfont-weight : bold;\n}"));
        assertTrue(html, html.contains("<h1 class=\"H\">Dear</h1><p class=\"P1\">Hi <a href=\"http://example.org/\">there</a>\n</p>"));

        // a damaged document: the wait ends and nothing is shown
        DOCViewActivity broken = open(DOCViewActivity.class, file("broken.odt", "not a zip").getPath());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(loaded(broken));

        try (WebDavPeer peer = new WebDavPeer()) {
            Files.write(peer.file("sheet.ods").toPath(), zip("styles.xml", styles, "content.xml",
                    "<office:document-content " + ODF + "><office:body><office:spreadsheet><table:table table:name=\"S\">"
                            + "<table:table-row><table:table-cell><text:p>1</text:p></table:table-cell>"
                            + "<table:table-cell><text:p>a&lt;b</text:p></table:table-cell></table:table-row>"
                            + "</table:table></office:spreadsheet></office:body></office:document-content>"));
            connect(peer);
            // RemoteBrowser.openDocument: downloaded to a temporary file, which goes once converted
            DOCViewActivity sheet = open(DOCViewActivity.class, peer.url() + "sheet.ods");
            assertTrue(page(sheet), page(sheet).contains("<table><tr><td><p>1</p>\n</td><td><p>a&lt;b</p>\n</td></tr></table>"));
            File[] left = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("webdavnav") && n.endsWith(".ods"));
            assertEquals(0, left.length);
        }
    }
}
