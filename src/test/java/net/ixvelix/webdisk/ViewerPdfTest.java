package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.print.IPrintManager;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.ixvelix.webdisk.Activities.GenericViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** J48: a PDF on the pdf.js page with its page indicator and paging; J53: printing the shown page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerPdfTest extends ViewerBase {

    @Test
    public void pdfPageReportsItsPagesAndTurnsThem() throws Exception {
        // LocalBrowser.openGenericView
        String path = file("it's.pdf", "%PDF-1.4").getPath();
        GenericViewActivity view = open(GenericViewActivity.class, path, "syntax", false);
        String page = page(view);
        assertEquals("file:///android_asset/", loaded(view).baseUrl);
        assertTrue(page, page.contains("<script src=\"pdf.js\"></script>")
                && page.contains("PDFJS.workerSrc = 'pdf.worker.js';pdf_filename='" + path.replace("'", "\\'") + "';")
                && page.contains("<canvas id=\"pdf-canvas\"/><script src='pdfview.js'></script>"));
        for (String asset : new String[] {"pdf.js", "pdf.worker.js", "pdfview.js"}) {
            view.getAssets().open(asset).close();
        }

        // pdfview.js calls wdn.setPageCount(n) once the document is open, then wdn.setCurrentPage(n)
        Object bridge = shadowOf(webView(view)).getJavascriptInterface("wdn");
        View toolbar = view.findViewById(R.id.toolbar);
        TextView label = view.findViewById(R.id.pageCountLabel);
        assertEquals(View.GONE, toolbar.getVisibility());
        call(bridge, "setPageCount", 3);
        waitFor(() -> toolbar.getVisibility() == View.VISIBLE);
        assertEquals("", label.getText().toString());
        call(bridge, "setCurrentPage", 1);
        waitFor(() -> label.getText().toString().equals("1/3"));

        view.findViewById(R.id.tool_forward).performClick();
        assertEquals("javascript:onNextPage();", shadowOf(webView(view)).getLastLoadedUrl());
        view.findViewById(R.id.tool_back).performClick();
        assertEquals("javascript:onPrevPage();", shadowOf(webView(view)).getLastLoadedUrl());

        // a one-page document needs no paging
        call(bridge, "setPageCount", 1);
        waitFor(() -> toolbar.getVisibility() == View.GONE);
    }

    /** Calls a bridge method as page script can: only methods marked @JavascriptInterface are reachable. */
    private static void call(Object bridge, String name, int value) throws Exception {
        Method m = bridge.getClass().getMethod(name, int.class);
        assertNotNull(name + " is not reachable from the page", m.getAnnotation(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, value);
    }

    @Test
    public void printHandsTheShownPageToThePrintService() throws Exception {
        GenericViewActivity view = open(GenericViewActivity.class, file("x.txt", "hi").getPath(), "syntax", false);
        page(view);
        PrintManager printer = installPrintService(view);
        shadowOf(view).clickMenuItem(R.id.mnuPrint);
        List<PrintJob> printed = printer.getPrintJobs();
        assertEquals(1, printed.size());
        assertEquals("WebDisk Document", printed.get(0).getInfo().getLabel());
    }

    /**
     * The activity's print manager on a stand-in for the device's print service, which keeps each
     * job it is given and lists them back to PrintManager.getPrintJobs. Robolectric's web view has
     * no print support, so its provider gets a print adapter as the device's web view has.
     */
    static PrintManager installPrintService(Activity activity) throws Exception {
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(webView(activity));
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal c, LayoutResultCallback r, Bundle e) {
            }

            @Override
            public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {
            }
        };
        field.set(webView(activity), Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, (proxy, method, args) ->
                        method.getName().equals("createPrintDocumentAdapter") ? adapter : method.invoke(provider, args)));

        List<PrintJobInfo> jobs = new ArrayList<>();
        Binder binder = new Binder();
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "print":
                            PrintJobInfo job = new PrintJobInfo();
                            job.setLabel((String) args[0]);
                            job.setAttributes((PrintAttributes) args[2]);
                            job.setState(PrintJobInfo.STATE_QUEUED);
                            jobs.add(job);
                            return new Bundle();
                        case "getPrintJobInfos":
                            return jobs;
                        case "getPrintJobInfo":
                            return jobs.get(0);
                        case "asBinder":
                            return binder;
                        default:
                            return null;
                    }
                });
        PrintManager printer = new PrintManager(activity, service, 0, activity.getApplicationInfo().uid);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.PRINT_SERVICE, printer);
        return printer;
    }
}
