/*
 * Robolectric tests for the pages GenericViewActivity builds for text, highlighted source,
 * markdown, CSV, HTML and PDF, opened from a local path or a WebDAV URL. Each test opens the
 * activity with a path and mode flags, then checks fragments of the page and the base URL given to
 * the web view. Remote cases run against a WebDavPeer and compare the temp folder's webdavnav
 * files before and after to find the download. The PDF test reaches the page's wdn bridge through
 * call, which accepts only @JavascriptInterface methods. The print test installs printService's
 * proxies before clicking the print menu item.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ixvelix.webdisk.Activities.GenericViewActivity;
import net.ixvelix.webdisk.client.WebDavClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

/** GenericViewActivity's page: text, source, markdown, CSV, HTML (local, remote); PDF; print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerPageTest extends ViewerBase {

    @Test
    public void viewsLocalTextSourceMarkdownCsvAndHtml() throws Exception {
        // LocalBrowser.openCode: .txt without highlighting, other text with it
        String text = page(open(GenericViewActivity.class, file("x.txt", "a < b & c").getPath(), "syntax", false));
        // Plain .txt text is HTML-escaped inside pre/code, and no hljs appears anywhere.
        assertTrue(text, text.contains("<pre><code>a &lt; b &amp; c\n</code></pre></body>") && !text.contains("hljs"));
        GenericViewActivity code = open(GenericViewActivity.class, file("Main.java", "class A {}").getPath(), "syntax", true);
        assertTrue(page(code), page(code).contains("<script src=\"highlight.js\"></script>")
                && page(code).contains("<code>class A {}\n</code></pre><script>hljs.tabReplace = '    ';hljs.initHighlightingOnLoad();"));
        // Highlighted source is loaded against the asset folder, so the relative highlight.js
        // reference resolves to the packaged script.
        assertEquals("file:///android_asset/", loaded(code).baseUrl);
        // the build ships a highlight.js that still has the call the page makes
        assertTrue(new String(code.getAssets().open("highlight.js").readAllBytes()).contains("initHighlightingOnLoad"));
        // Opening and closing the style sheet only proves it is packaged, since a missing asset
        // makes open throw.
        code.getAssets().open("highlight_default.css").close();

        // With the extra markdown flag, the text is rendered as a full HTML document: # becomes
        // h1, and emphasis and backticks become em and code.
        String md = page(open(GenericViewActivity.class, file("r.md", "# T\n\n*x* and `y`").getPath(), "syntax", false, "markdown", true));
        assertTrue(md, md.startsWith("<!DOCTYPE html>") && md.contains("<h1>T</h1>\n<p><em>x</em> and <code>y</code></p>"));
        // LocalBrowser.openPlainText; quoted fields keep separators and quotes
        String csv = page(open(GenericViewActivity.class, file("a.csv", "a,b\n1,\"<2>, \"\"two\"\"\"\n").getPath(), "syntax", false));
        // The quoted field "<2>, ""two""" stays one cell despite its comma; the doubled quotes
        // collapse to ", and then everything is escaped to &lt;2&gt;, &quot;two&quot;.
        assertTrue(csv, csv.contains("<table><tr><td>a</td><td>b</td></tr><tr><td>1</td><td>&lt;2&gt;, &quot;two&quot;</td></tr></table>"));
        // relative links of a page resolve beside the file
        GenericViewActivity html = open(GenericViewActivity.class, file("p.html", "<img src=\"i.png\">").getPath(), "syntax", false);
        // HTML files go into the page unchanged apart from a trailing newline.
        assertEquals("<img src=\"i.png\">\n", page(html));
        // The base URL is the file's folder, so i.png resolves beside p.html.
        assertEquals(tmp.getRoot().toURI().toString(), loaded(html).baseUrl);
    }

    @Test
    public void remoteFileIsDownloadedToATempFileThatGoesWhenTheScreenStops() throws Exception {
        try (WebDavPeer peer = new WebDavPeer()) {
            Files.write(peer.file("Main.java").toPath(), "int x = 1 < 2;".getBytes());
            peer.file("docs").mkdir();
            Files.write(peer.file("docs/p.html").toPath(), "<b>remote</b>".getBytes());
            connect(peer);
            // Snapshot of the webdavnav temp files before opening, so the new download can be
            // picked out by difference.
            Set<String> before = temps();
            // RemoteBrowser.showSourceCode
            ActivityController<GenericViewActivity> c = start(GenericViewActivity.class, peer.url() + "Main.java", "syntax", true);
            assertTrue(page(c.get()).contains("<code>int x = 1 &lt; 2;\n</code>"));
            Set<String> temps = temps();
            temps.removeAll(before);
            File temp = new File(System.getProperty("java.io.tmpdir"), temps.iterator().next());
            // Exactly one new temp file appears, and it keeps the remote file's .java extension.
            assertTrue(temps.size() == 1 && temp.getName().endsWith(".java") && temp.exists());
            c.pause().stop();
            // Stopping the screen deletes the downloaded copy.
            assertFalse(temp.exists());

            // RemoteBrowser.showUnformatted: the page's base is the remote folder
            GenericViewActivity html = open(GenericViewActivity.class, peer.url() + "docs/p.html", "image", false);
            assertEquals("<b>remote</b>\n", page(html));
            // The base URL is the remote folder, so relative links in the page point back at the
            // server.
            assertEquals(peer.url() + "docs/", loaded(html).baseUrl);
        }
    }

    @Test
    public void unreachableServerShowsAnError() throws Exception {
        // The client is pointed at loopback port 1, where nothing is expected to listen, so the
        // download should fail with a refused connection.
        WebDavClient.recreate().setClientTag("http://127.0.0.1:1/");
        GenericViewActivity view = open(GenericViewActivity.class, "http://127.0.0.1:1/x.txt", "syntax", false);
        // the download's progress dialog comes first
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The error dialog passes on the connection failure's message, which mentions "refused".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
        assertNull(loaded(view));
    }

    private static Set<String> temps() {
        // Names in the temp folder that start with webdavnav, copied into a mutable set so callers
        // can use removeAll.
        return new HashSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("webdavnav"))));
    }

    @Test
    public void pdfPageReportsItsPagesAndTurnsThem() throws Exception {
        // LocalBrowser.openGenericView; the path goes into a quoted script string
        String path = file("it's.pdf", "%PDF-1.4").getPath();
        // The apostrophe in it's.pdf must be escaped as \' in the generated script, or the quoted
        // pdf_filename string would end early.
        GenericViewActivity view = open(GenericViewActivity.class, path, "syntax", false);
        assertTrue(page(view), page(view).contains("<script src=\"pdf.js\"></script>")
                && page(view).contains("PDFJS.workerSrc = 'pdf.worker.js';pdf_filename='" + path.replace("'", "\\'") + "';")
                && page(view).contains("<canvas id=\"pdf-canvas\"/><script src='pdfview.js'></script>"));
        assertEquals("file:///android_asset/", loaded(view).baseUrl);
        // Each script the page loads must exist among the assets; open throws otherwise.
        for (String asset : new String[] {"pdf.js", "pdf.worker.js", "pdfview.js"}) {
            view.getAssets().open(asset).close();
        }

        // pdfview.js calls wdn.setPageCount(n) once the document is open, then wdn.setCurrentPage(n)
        Object bridge = shadowOf(webView(view)).getJavascriptInterface("wdn");
        View toolbar = view.findViewById(R.id.toolbar);
        TextView label = view.findViewById(R.id.pageCountLabel);
        // The paging toolbar stays hidden until the page reports a count.
        assertEquals(View.GONE, toolbar.getVisibility());
        call(bridge, "setPageCount", 3);
        waitFor(() -> toolbar.getVisibility() == View.VISIBLE);
        // The label stays empty until the current page is known as well as the count.
        assertEquals("", label.getText().toString());
        call(bridge, "setCurrentPage", 1);
        // The label combines current page and count, here 1 of 3.
        waitFor(() -> label.getText().toString().equals("1/3"));
        view.findViewById(R.id.tool_forward).performClick();
        // Forward and back only inject script calls; the paging itself is left to the page's
        // script.
        assertEquals("javascript:onNextPage();", shadowOf(webView(view)).getLastLoadedUrl());
        view.findViewById(R.id.tool_back).performClick();
        assertEquals("javascript:onPrevPage();", shadowOf(webView(view)).getLastLoadedUrl());
        // a one-page document needs no paging
        call(bridge, "setPageCount", 1);
        // A count of 1 hides the toolbar again.
        waitFor(() -> toolbar.getVisibility() == View.GONE);
    }

    /** Calls a bridge method as page script can: only methods marked @JavascriptInterface are reachable. */
    private static void call(Object bridge, String name, int value) throws Exception {
        Method m = bridge.getClass().getMethod(name, int.class);
        assertNotNull(name + " is not reachable from the page", m.getAnnotation(JavascriptInterface.class));
        // setAccessible lets reflection invoke the method even when the bridge class itself is not
        // public.
        m.setAccessible(true);
        m.invoke(bridge, value);
    }

    @Test
    public void printHandsTheShownDocumentToThePrintService() throws Exception {
        GenericViewActivity view = open(GenericViewActivity.class, file("x.txt", "hi").getPath(), "syntax", false);
        // The page is read first, so the document is in the web view before the print menu item is
        // used.
        page(view);
        List<String> jobs = printService(view);
        shadowOf(view).clickMenuItem(R.id.mnuPrint);
        // Exactly one job is expected, named WebDisk Document.
        assertEquals(Arrays.asList("WebDisk Document"), jobs);
    }

    /**
     * A stand-in for the device's print service behind the activity's print manager: it keeps the
     * names of the jobs it gets. Robolectric's web view cannot print: its provider gets an adapter.
     */
    private static List<String> printService(Activity activity) throws Exception {
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        // mProvider is the WebView's internal delegate. Replacing it with a proxy lets
        // createPrintDocumentAdapter return the empty adapter below, while every other call is
        // forwarded to the original provider.
        Object provider = field.get(webView(activity));
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal c, LayoutResultCallback r, Bundle e) { }
            public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) { }
        };
        field.set(webView(activity), Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("createPrintDocumentAdapter") ? adapter : method.invoke(provider, args)));
        List<String> jobs = new ArrayList<>();
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        // The first argument of print is the job name, the only thing the tests
                        // check.
                        jobs.add((String) args[0]);
                    }
                    // Returning null for every call is enough, since nothing here uses a result
                    // from the service.
                    return null;
                });
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.PRINT_SERVICE,
                new PrintManager(activity, service, 0, activity.getApplicationInfo().uid));
        // The list fills as print calls reach the service, so callers read it after clicking the
        // menu item.
        return jobs;
    }
}
