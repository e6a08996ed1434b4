/*
 * Runs an in-app web browser around a CustomWebView. The address field and Go button feed
 * loadAddress, which normalises the text and loads it, while the back and forward tool buttons
 * step through the view's history. Launch extras supply the start URL, a local storage folder and
 * credentials, and onStart loads the current URL whenever the activity becomes visible. When the
 * view reports a selected link, the context menu opens, and its download item hands the link to
 * the WebDavClient to save under the storage folder, with results returned through the EventSink
 * callbacks. Bookmarks come from the platform browser's provider and are picked through
 * BookmarkDialog.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.dialogs.BookmarkDialog;
import net.ixvelix.webdisk.dialogs.BookmarkListener;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.ServerInfo;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.CustomWebView;
import net.ixvelix.webdisk.views.LinkActionListener;

public class WebBrowser extends Activity implements BookmarkListener, EventSink, LinkActionListener {
    public static final String TAG = "WebBrowser";
    
    /**
     * The address last loaded or about to be loaded. It is set from the launch extras, replaced by
     * loadAddress, and reloaded by onStart.
     */
    private String mediaUrl = null;
    /**
     * Local folder, taken from the launch extras, that downloaded links are written into.
     */
    private String storagePath = null;
    private CustomWebView webView = null;
    String username = null;
    String password = null;
    TextView addressField = null;
    /**
     * Client obtained when the activity is constructed. Download commands run through it with this
     * activity as both callback targets.
     */
    private WebDavClient commandService = WebDavClient.getInstance();
    ImageButton backButton = null;
    ImageButton forwardButton = null;
    
    /**
     * Returns the display width divided by the web view's on-screen width, as a percentage; a 1080
     * px display and a 540 px view give 200. Before layout the view width is 0, so the double
     * division is infinite and intValue turns it into Integer.MAX_VALUE.
     */
    private int getScalePercent() {
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final int displayWidth = display.getWidth();
        final int viewWidth = webView.getRight() - webView.getLeft();
        
        final Double initScale = (Double.valueOf(displayWidth) / Double.valueOf(viewWidth)) * 100;
        return initScale.intValue();
    }
    
    final void loadAddress() {
        // The soft keyboard is hidden and focus moves to the web view, so key input goes to the
        // page instead of the address field.
        final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mgr.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
        mediaUrl = addressField.getText().toString();
        
        if (mediaUrl != null && mediaUrl.length() > 0) {
            if (!mediaUrl.startsWith("http")) {
                mediaUrl = "http://" + mediaUrl;
            }
            
            webView.requestFocus();
            webView.loadUrl(mediaUrl);
        } else if (mediaUrl == null || mediaUrl.length() == 0) {
            mediaUrl = "http://google.com";
            webView.requestFocus();
            webView.loadUrl(mediaUrl);
        }
    }
    
    public void onBookmarkAdded() {
        
    }
    
    public void onBookmarkSelected(ServerInfo info) {
        // The root URI goes into the address field first, because loadAddress reads its input from
        // that field.
        addressField.setText(info.getRootUri());
        loadAddress();
    }
    
    public void onCancelled() {
        
    }
    
    @Override
    public void onLinkSelected(String linkUrl) {
        Log2.log(TAG, linkUrl);
        // The menu was registered on the web view in onCreate. The chosen item arrives in
        // onContextItemSelected, which reads the link back through webView.getLinkUrl().
        openContextMenu(webView);
    }
    
    @Override
    public void onLinkMenuItemSelected(String linkUrl, MenuItem item) {
        
    }
    
    /**
     * Shows the error text in a one-button alert. errorMessage must be a String or null, or the
     * cast throws ClassCastException.
     */
    public void onError(String cmd, int errorCode, Object errorMessage) {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        
        alert.setTitle(getString(R.string.title_error));
        alert.setMessage((String) errorMessage);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_ok), new WebBrowserNoOpListener(this));
        alert.show();
    }
    
    public void onSuccess(String cmd, Object message) {
        if (cmd.equals("kDAVDownloadResourceCommand")) {
            if (message != null) {
                final String storageFileUrl = (String) message;
            }
        }
    }
    
    public void warn(String command, Object message) {
        
    }
    
    public void info(String command, Object message) {
        
    }

    public void error(String command, Object message) {

    }
    
    /**
     * Only the downloadFile item acts, and true is returned for every item, including null, so the
     * event is always consumed here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String fileName = null;
        String storageFileUrl = null;
        
        if (item != null) {
            switch (item.getItemId()) {
            
                case R.id.downloadFile:
                    Log2.log(TAG, webView.getLinkUrl());
                    Log2.log(TAG, "" + item);
                    
                    if (webView.getLinkUrl() != null) {
                        fileName = StringUtil.getFileNameFromUrlString(webView.getLinkUrl());
                        
                        // When the URL yields no file name, a timestamp name of the form
                        // year-month-day_hour_minute_second plus .html is used, so the download
                        // still has a target.
                        if (fileName.length() == 0) {
                            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                            Date today = new Date();
                            String reportDate = df.format(today);
                            fileName = reportDate + ".html";
                        }
                        
                        storageFileUrl = StringUtil.joinPath(storagePath, fileName);
                        // For the download command, the result's path holds the remote link and
                        // its owner field holds the local destination file.
                        final DavResult result = new DavResult();
                        result.setPath(webView.getLinkUrl());
                        result.setOwner(storageFileUrl);
                        commandService.executeCommand("kDAVDownloadResourceCommand", result, this, this);
                        // Clearing the link means a later download pick with no newly selected
                        // link does nothing instead of fetching this URL again.
                        webView.setLinkUrl(null);
                    }
                    
                    break;
            }
        }
        
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setContentView(R.layout.web_browser);
        setProgressBarVisibility(true);
        
        backButton = (ImageButton) findViewById(R.id.tool_back);
        forwardButton = (ImageButton) findViewById(R.id.tool_forward);
        
        // Both history buttons start disabled and drawn at alpha 100 of 255, because a fresh view
        // has no history to step through.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        backButton.setAlpha(100);
        forwardButton.setAlpha(100);
        
        Button button = (Button) findViewById(R.id.goButton);
        button.setOnClickListener(new WebBrowserGoListener(this));
        addressField = (TextView) findViewById(R.id.webAddress);
        addressField.setOnKeyListener(new WebBrowserEnterKeyListener(this));
        
        webView = (CustomWebView) findViewById(R.id.WebView);
        webView.setActivity((Activity) this);
        webView.setLinkActionListener((LinkActionListener) this);
        
        if (mediaUrl == null) {
            // Requires extras on the launching intent; a null result from getExtras() throws
            // NullPointerException on the next line.
            final Bundle extras = getIntent().getExtras();
            storagePath = extras.getString("storagePath");
            mediaUrl = extras.getString("mediaPath");
            username = extras.getString("username");
            password = extras.getString("password");
        }
        
        // Lets the web view host the context menu that onLinkSelected opens.
        registerForContextMenu(webView);
        
        webView.setWebChromeClient(new WebBrowserChromeClient(this, this));
        webView.setWebViewClient(new WebBrowserViewClient(this, this));
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        
        // setLoadWithOverviewMode exists from API level 7, hence the version check.
        if (Build.VERSION.SDK_INT >= 7) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        
        webView.getSettings().setUseWideViewPort(true);
        
        // Turn off the bitmap drawing cache where the WebView offers that switch
        try {
            // getMethod throws NoSuchMethodException rather than returning null, so NORMAL layout
            // is set only where this method exists and runs. Every failure is swallowed and the
            // defaults stay.
            final Method m = webView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            
            if (m != null) {
                m.invoke(webView, false);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        } catch (NoSuchMethodException e) { }
         catch (IllegalAccessException e) { }
         catch (InvocationTargetException e) { }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webbrowser_menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        webView.getSettings().setSupportZoom(false);
        webView.setVisibility(View.GONE);
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent tmpIntent;
        
        switch (item.getItemId()) {
        
            case R.id.mnuBookmarks:
                // Queries the platform browser's provider for rows flagged as bookmarks, not plain
                // history, most visited first. managedQuery ties the cursor's lifecycle to this
                // activity.
                String[] cols = { Browser.BookmarkColumns._ID, Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL };
                StringBuilder where = new StringBuilder();
                
                where.append("bookmark = 1");
                Cursor cursor = managedQuery(Browser.BOOKMARKS_URI, cols, where.toString(), null, Browser.BookmarkColumns.VISITS + " DESC");
                BookmarkDialog dlg = new BookmarkDialog(this, this, cursor);
                dlg.show();
                
                return true;
                
            case android.R.id.home:
                tmpIntent = new Intent(this, WebDAVNav.class);
                // CLEAR_TOP reuses an existing WebDAVNav by closing any activities above it in its
                // task, instead of stacking a new copy.
                tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tmpIntent);
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both reported to WebDAVNavApp, with this activity passed on resume.
        WebDAVNavApp.onActivityPaused();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        WebDAVNavApp.onActivityResumed(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every start, including the return from another activity, so the current mediaUrl
        // is reloaded each time.
        if ((mediaUrl != null)) {
            webView.loadUrl(mediaUrl);
        }
    }
    
    /**
     * Click handler for the tool buttons, and the view must be an ImageButton or the cast fails.
     * Each press gives haptic feedback even when there is no history to move through.
     */
    public void onToolClick(View view) {
        int id = ((ImageButton) view).getId();
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        
        switch (id) {
        
            case R.id.tool_back:
                // The canGoBack and canGoForward checks make a press at either end of the history
                // do nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                
                break;
                
            case R.id.tool_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                
                break;
        }
    }
}
