/*
 * Shows one file in a WebView, choosing how to render it from the flags in the intent and the file
 * extension: Markdown through commonmark, PDF through bundled pdf.js, HTML as is, CSV as a table,
 * SVG and EMF as an img tag, TIFF on a background task, and anything else as escaped source with
 * optional highlight.js. Remote URLs are first downloaded to a temp file by WebDavClient, and
 * onSuccess then feeds that local path into loadContent. Temp files are tracked in tempFiles and
 * deleted in onStop. Paging scrolls the page one viewport at a time through JavaScript, and
 * printing uses the platform print service.
 */
package net.ixvelix.webdisk.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.CsvReader;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.ImageUtil;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.CustomWebView;
import net.ixvelix.webdisk.views.WebImageView;

public class GenericViewActivity extends Activity implements EventSink {
    public static final String TAG = "GenericViewActivity";
    private Context context;
    /**
     * The 512 defaults are replaced with the real display size in onCreate before any image is
     * loaded.
     */
    private int displayWidth = 512;
    private int displayHeight = 512;
    private WebDavClient commandService = WebDavClient.getInstance();
    private DavResult resourceRequest = new DavResult();
    private String url = "";
    private String fileName = "";
    CustomWebView webView = null;
    private boolean syntaxHighlight = false;
    private boolean isImage = false;
    private boolean isMarkdown = false;

    /**
     * Paths of downloaded or converted temp files, deleted when the activity stops.
     */
    ArrayList tempFiles = new ArrayList();
    Handler handler = new Handler();
    ProgressDialog progressDialog = null;
    RelativeLayout toolbar = null;
    TextView pageCountLabel = null;
    int pageCount = 0;
    int pageIndex = 0;

    /**
     * evaluateJavascript exists only from API 19, hence the KitKat target. The call is posted to
     * the main-thread handler, which WebView requires, and scrolls by window.innerHeight, one
     * screen.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void goForward() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the view has already been destroyed, webView is null here and the resulting
                // exception is swallowed by this catch.
                try {
                    webView.evaluateJavascript("function wdav_nextPage() {var scrollAmount = window.innerHeight;window.scrollBy(0, scrollAmount);} wdav_nextPage();",null);
                } catch ( Exception e ) { }
            }
        });
    }

    /**
     * Mirror of goForward, scrolling up by one viewport height.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void goBack() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript("function wdav_prevPage() {var scrollAmount = window.innerHeight;window.scrollBy(0, -scrollAmount);} wdav_prevPage();",null);
                } catch ( Exception e ) { }
            }
        });
    }

    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        // The job name is the app name plus " Document", printed with default attributes.
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    private void loadContent(String fileName) {
        StringBuilder content = new StringBuilder();
        // The asset folder is the default base, so relative references such as highlight.js and
        // highlight_default.css in generated pages resolve to bundled assets.
        String baseUrl = "file:///android_asset/";

        String lowerName = fileName.toLowerCase();
        // The Markdown flag is checked before any extension, so it wins whatever the file is
        // called. Rendered HTML replaces the {$content} placeholder in the raw template.
        if(isMarkdown) {
            content.append(FileUtils.readRawResource(this, R.raw.markdown).replace("{$content}", HtmlRenderer.builder().build().render(Parser.builder().build().parse(FileUtils.readFile(fileName).toString()))));
        } else if(lowerName.endsWith(".pdf")) {
            // showPdf loads the page itself and leaves content empty, so the final load below is
            // skipped.
            showPdf(fileName);
        } else if(lowerName.endsWith(".html") ||
                lowerName.endsWith(".htm") ||
                lowerName.endsWith(".xhtml")) {
            content.append(FileUtils.readFile(fileName));
            // Before the file's own HTML is loaded, the file-URL grants from onCreate are turned
            // off and the wdn bridge is removed, so the page's scripts cannot call it.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.removeJavascriptInterface("wdn");
            }
            // The base comes from the url field, not from the fileName parameter, so a downloaded
            // copy still resolves relative links against the remote parent folder. A
            // MalformedURLException keeps the asset base.
            if (url.startsWith("http")) {
                baseUrl = StringUtil.getParentPath(url);
            } else {
                try {
                    baseUrl = new File(StringUtil.getParentPath(url)).toURL().toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        } else if(lowerName.endsWith(".csv")) {
            CsvReader csv = null;
            String[] row;
            content.append("<html><body><style>table, th, td {border: 1px solid #aaa;}");
            content.append("table {width:100%;border-collapse:collapse;font-size:larger;}");
            content.append("td{padding:2px}tr:nth-child(even) { background-color: #eee;}</style>");
            content.append("<table>");
            try {
                csv = new CsvReader(new FileReader(fileName));
                // Each row becomes one tr with cells HTML-encoded and joined; for example the row
                // a, b<c gives <tr><td>a</td><td>b&lt;c</td></tr>.
                while ((row = csv.readNext()) != null) {
                      content.append("<tr><td>");
                      String[] cells = new String[row.length];
                      for (int i = 0; i < row.length; i++) {
                          cells[i] = row[i] != null ? TextUtils.htmlEncode(row[i]) : null;
                      }
                      content.append(StringUtil.joinStrings(cells,"</td><td>"));
                      content.append("</td></tr>");
                }
                content.append("</table></body></html>");
            } catch(FileNotFoundException fe) {
                fe.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                if(csv != null) {
                    try {
                        csv.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else if(lowerName.endsWith(".svg")) {
            // In String.format, %% gives a literal %, so the image is drawn at 100% width.
            content.append(String.format("<html><body><img src=\"%s\" width=\"100%%\" /></body></html>", fileName));
        } else if(lowerName.endsWith(".emf")) {
            try {
                // The temp file is registered before conversion, so onStop deletes it even when
                // conversion throws.
                File convertedFile = File.createTempFile("webdavnav", ".svg");
                tempFiles.add(convertedFile.getAbsolutePath());
                ImageUtil.convertMetafileToSvg(fileName,StringUtil.getParentPath(convertedFile.getAbsolutePath()),convertedFile.getAbsolutePath());
                content.append(String.format("<html><body><img src=\"%s\" width=\"100%%\" /></body></html>", convertedFile.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(lowerName.endsWith(".tif") || lowerName.endsWith(".tiff")) {
            // The TIFF task runs on its own thread and leaves content empty here, so nothing is
            // loaded by this method for TIFF files.
            Runnable task = new TiffRenderTask(this, fileName, "file:///android_asset/");
            Thread trd = new Thread(task);
            trd.start();
        } else {
            /*
            Source code view
             */
            String source = FileUtils.readFile(fileName);
            content.append("<html><link rel=\"stylesheet\" href=\"highlight_default.css\"><script src=\"highlight.js\"></script><body style=\"margin:0;padding:0;\"><pre><code>");
            content.append(TextUtils.htmlEncode(source.toString()));
            // The highlight script is appended only when highlighting was asked for; tabReplace
            // sets tabs to four spaces.
            if (!syntaxHighlight) {
                content.append("</code></pre></body></html>");
            } else {
                content.append("</code></pre><script>hljs.tabReplace = '    ';hljs.initHighlightingOnLoad();</script></body></html>");
            }
        }

        // Branches that load their own page or hand off to another thread leave content empty and
        // are not overwritten by a blank page.
        if(content.length() > 0) {
            webView.loadDataWithBaseURL(baseUrl, content.toString(), "text/html", "utf-8", "");
        }
    }

    private void showImage(String imageUrl) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.root_layout);
        WebImageView imageView = new WebImageView(this.context);
        // The web view is hidden and a WebImageView filling the root layout takes its place, asked
        // to load at the display size.
        webView.setVisibility(View.GONE);
        imageView.load(imageUrl, displayWidth, displayHeight);
        mainLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void showPdf(String url) {
        StringBuilder sb = new StringBuilder();
        url.toLowerCase();
        // The path is placed inside a single-quoted JavaScript string
        String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
        sb.append("<html><script src=\"pdf.js\"></script><body style='background-color:white;margin:0;padding:0;'>\n");
        // The path is set as the global pdf_filename before pdfview.js is loaded.
        sb.append("<script>PDFJS.workerSrc = 'pdf.worker.js';pdf_filename='" + escapedUrl + "'; </script>\n");
        sb.append("<canvas id=\"pdf-canvas\"/><script src='pdfview.js'></script></body></html>");
        if(sb.length() > 0) {
            // The asset base lets pdf.js, pdf.worker.js and pdfview.js load from bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", "");
        }
    }

    private void downloadResource(String resourceUrl) {
        try {
            // The temp file keeps the resource's extension so loadContent later picks the same
            // renderer for the downloaded copy.
            File targetFile = File.createTempFile("webdavnav", "." + StringUtil.getExtension(resourceUrl));
            DavResult resourceRequest = new DavResult();
            resourceRequest.setPath(resourceUrl);
            resourceRequest.setOwner(targetFile.getAbsolutePath());
            // The temp path is passed as the owner; the result comes back in onSuccess or onError
            // under this tag.
            this.commandService.executeCommand("kDAVDownloadResourceCommand", resourceRequest, this, this);
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to create the temp file is reported through the same dialog as a failed
            // download.
            onError("kDAVDownloadResourceCommand", 0, e.getLocalizedMessage());
        }
    }

    @Override
    public void onError(String tag, int code, Object message) {
        // No dialog is shown once the activity is finishing, since its window may already be gone.
        // message must be a String or null because of the cast below.
        if (!isFinishing()) {
            AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
            alertDialogBuilder.setTitle(getString(R.string.title_error));
            alertDialogBuilder.setMessage((String) message);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new GenericViewNoOpListener(this));
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (tag.equals("kDAVDownloadResourceCommand")) {
            // data is the local path of the downloaded copy; it is recorded for cleanup before
            // being rendered.
            String resourcePath = (String)data;
            if (resourcePath != null) {
                tempFiles.add(resourcePath);
                loadContent(resourcePath);
            }
        }
    }

    @Override
    public void warn(String key, Object parameters) {

    }

    @Override
    public void error(String key, Object parameters) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.generic);
        this.context = this;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.url = extras.getString("url");
            // The title is URL-decoded, but fileName is lowercased and otherwise kept as is, only
            // for extension checks; a base name Notes%20A.TXT gives the title Notes A.TXT and
            // fileName notes%20a.txt.
            this.fileName = StringUtil.getBaseName(this.url);
            setTitle(StringUtil.urlDecode(this.fileName));
            this.fileName = this.fileName.toLowerCase();
            if (extras.containsKey("syntax")) {
                this.syntaxHighlight = extras.getBoolean("syntax");
            }
            if (extras.containsKey("image")) {
                this.isImage = extras.getBoolean("image");
            }
            if (extras.containsKey("markdown")) {
                this.isMarkdown = extras.getBoolean("markdown");
            }
        }

        // Webview settings
        this.webView = (CustomWebView)findViewById(R.id.WebView);
        webView.setActivity(this);
        WebSettings browserSettings = webView.getSettings();
        browserSettings.setSupportZoom(true);
        browserSettings.setLoadsImagesAutomatically(true);
        // JavaScript and file access are needed by the bundled pdf.js and highlight.js pages;
        // loadContent turns the two file-URL grants off again for HTML files.
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setBuiltInZoomControls(true);
        // Together with overview mode and a wide viewport, this opens pages zoomed out.
        webView.setInitialScale(1);
        if(android.os.Build.VERSION.SDK_INT >= 11) {
            browserSettings.setAllowContentAccess(true);
        }
        browserSettings.setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            browserSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= 7) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        webView.getSettings().setUseWideViewPort(true);

        // setIsCacheDrawBitmap is only present on some WebView implementations
        try {
            // The method is looked up by reflection and invoked only where it exists; on other
            // implementations the exceptions are ignored and the layout algorithm is left alone.
            Method m = webView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);

            if( m != null ) {
                m.invoke( webView, false );
                webView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );
            }
        }
        catch ( NoSuchMethodException ohwell ) { }
        catch ( IllegalAccessException ohwell ) { }
        catch ( InvocationTargetException ohwell ) { }

        // Registered under the name wdn, the same name the HTML branch removes.
        webView.addJavascriptInterface(new PageIndicatorController(this, this), "wdn");
        this.toolbar = (RelativeLayout)findViewById(R.id.toolbar);
        // The paging toolbar starts hidden.
        toolbar.setVisibility(View.GONE);

        ImageButton prevButton = (ImageButton)findViewById(R.id.tool_back);
        prevButton.setOnClickListener(new GenericPrevPageListener(this));
        ImageButton nextButton = (ImageButton)findViewById(R.id.tool_forward);
        nextButton.setOnClickListener(new GenericNextPageListener(this));
        pageCountLabel = (TextView) findViewById(R.id.pageCountLabel);

        Display display = getWindowManager().getDefaultDisplay();
        this.displayWidth = display.getWidth();
        this.displayHeight = display.getHeight();

        // SVG, EMF and TIFF go through loadContent, or through a download first when the URL
        // starts with http, which also covers https. Other images go straight to showImage with
        // the URL, and a null URL loads nothing.
        if(this.url != null && this.isImage) {
            if(this.fileName.endsWith(".svg") || this.fileName.endsWith(".emf")) {
                if(!this.url.startsWith("http")) {
                    loadContent(this.url);
                } else {
                    downloadResource(this.url);
                }
            } else if (this.fileName.endsWith(".tiff") || this.fileName.endsWith(".tif")) {
                if(!this.url.startsWith("http")) {
                    loadContent(this.url);
                } else {
                    downloadResource(this.url);
                }
            } else {
                showImage(this.url);
            }
        } else if(this.url != null && !this.url.startsWith("http")) {
            loadContent(this.url);
        } else if(this.url != null) {
            downloadResource(this.url);
        }
    }

    @Override
    protected void onDestroy() {
        // Zoom is disabled and the view hidden before destroy; nulling the field makes
        // onDetachedFromWindow and any posted paging runnable skip or fail quietly.
        this.setVisible(false);
        if (webView != null) {
            webView.getSettings().setSupportZoom(false);
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent intent = new Intent(this, WebDAVNav.class);
                    // CLEAR_TOP returns to an existing main activity and drops the activities
                    // above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.mnuPrint:
                    printWebView(webView);
                    break;
            }
        }
        // Every selection is reported as handled, including ids not matched above.
        return true;
    }

    protected void onStop() {
        // Deletion runs on each stop and the list is kept, so later stops test each path again;
        // the exists check skips files already gone.
        if (this.tempFiles != null) {
            File tempFile;
            for (String path : (ArrayList<String>) tempFiles) {
                tempFile = new File(path);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebDAVNavApp.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.onActivityPaused();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The print item is offered only from API 19, where the android.print classes used by
        // printWebView exist.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.generic_view_options, menu);
        }
        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same teardown as onDestroy; whichever runs first destroys the view, and the null check
        // makes the other skip it.
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        this.setVisible(false);
        if (webView != null) {
            webView.getSettings().setSupportZoom(false);
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
    }
}
