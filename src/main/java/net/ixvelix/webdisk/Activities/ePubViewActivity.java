package net.ixvelix.webdisk.Activities;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;

/**
 * Shows an EPUB book chosen by the "url" extra. Local paths are parsed directly, while http and
 * https URLs are first downloaded to a temp file through WebDavClient and then parsed. When
 * parsing finishes, onParseComplete resumes at the path saved in preferences or loads the spine
 * item at chapterIndex. Each loaded file has CSS links, a font-size style and a JavaScript helper
 * inserted before </head>, and is then shown in the WebView. State is saved after every load.
 * Toolbar buttons change text size, move between chapters and switch the theme, and the TOC menu
 * returns a section that loadFile opens.
 */
@android.annotation.SuppressLint("ClickableViewAccessibility")
public class ePubViewActivity extends android.app.Activity implements
        net.ixvelix.webdisk.listener.EventSink,
        net.ixvelix.webdisk.utils.ParseListener,
        net.ixvelix.webdisk.views.LinkActionListener {
    private final static String TAG = "ePubViewActivity";
    /**
     * Matched in onActivityResult to pick out the table-of-contents result.
     */
    private final static int REQUEST_TOC = 1;
    private android.widget.Button smallerButton;
    private android.widget.Button largerButton;

    /**
     * Comes from the "url" extra; its MD5 hex is the preference key under which the reading
     * position is stored.
     */
    private String bookUrl;
    net.ixvelix.webdisk.views.CustomWebView webView = null;
    net.ixvelix.webdisk.models.ServerDetails book = null;
    /**
     * Stays null until onStart or a finished download creates a parser; the null checks in onStart
     * keep the book from being parsed again on every start.
     */
    private net.ixvelix.webdisk.utils.EpubParser loader = null;
    /**
     * Index into book.getItems(), the ordered item ids; previousChapter and nextChapter keep it
     * within 0 and size - 1.
     */
    private int chapterIndex = 0;
    /**
     * Base directory from the parser; relative item paths from book.getProperties() are joined
     * onto it.
     */
    private String bookDir = null;
    /**
     * Body font size in percent, 100 by default, kept between 40 and 200 in steps of 20 by
     * onToolClick.
     */
    private int textSize = 100;
    /**
     * Path of the file last loaded; it can carry a #fragment, so removeFragment is applied before
     * any file lookup.
     */
    String currentPath = null;
    android.os.Handler handler = new android.os.Handler();
    android.app.ProgressDialog progressDialog = null;
    private net.ixvelix.webdisk.client.WebDavClient commandService = net.ixvelix.webdisk.client.WebDavClient.getInstance();
    private net.ixvelix.webdisk.client.DavResult commandParams = new net.ixvelix.webdisk.client.DavResult();
    /**
     * Picks night_reset.css or day_reset.css for each load; saved as "ebookNightStyle".
     */
    private Boolean nightStyle = false;
    @SuppressWarnings("deprecation")
    private android.widget.LinearLayout rootLayout = null;

    /**
     * Relative path read from preferences in onStart; it is an empty string when none is saved,
     * which the length check in onParseComplete skips.
     */
    private String pendingPath = null;

    public ePubViewActivity() {
    }

    /**
     * Loads the spine item at chapterIndex: the item id maps through getProperties() to a path
     * relative to bookDir.
     */
    private void loadChapter() {
        if (book != null && book.getItems() != null) {
            progressDialog.show();

            // setAlpha exists only from API 11, so older devices keep the page visible while it
            // loads.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                webView.setAlpha(0.0f);
            }

            String currentItem = book.getItems().get(chapterIndex);
            String p = book.getProperties().get(currentItem);
            String path = net.ixvelix.webdisk.utils.StringUtil.joinPath(bookDir, p);

            java.io.File file = new java.io.File(path);
            // The chapter's parent directory becomes the base URL, so the chapter's relative
            // links, images and stylesheets resolve next to it.
            java.io.File contentDir = new java.io.File(net.ixvelix.webdisk.utils.StringUtil.getParentPath(path));

            try {
                java.net.URL url = file.toURL();
                currentPath = path;
                java.net.URL baseUrl = contentDir.toURL();

                String data = net.ixvelix.webdisk.utils.FileUtils.readFile(path);
                // With textSize 120 the result is the two <link> tags, then "<style>body {
                // font-size: 120%;}</style>", then the script, then "</head>"; %% yields a literal
                // %.
                String template = "%s%s<style>body { font-size: %d%%;}</style>%s</head>";

                String cssLinkDay = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", (nightStyle ? net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/night_reset.css" : net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/day_reset.css"));
                String cssLinkMath = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/mathml.css");

                // addNewCSSRule appends a rule to document.styleSheets[0], the first stylesheet in
                // the page; applyTextSize calls it later to change the size without reloading.
                String javascript = "<script type=\"text/javascript\">function addNewCSSRule(selector, rule) {sheet = document.styleSheets[0];sheet.insertRule(selector + '{' + rule + ';}', sheet.cssRules.length);}</script>";
                String replacement = String.format(template, cssLinkDay, cssLinkMath, textSize, javascript);

                // String.replace swaps every "</head>"; a file without one loads with nothing
                // inserted.
                data = data.replace("</head>", replacement);

                // The content is loaded as XHTML, so the WebView parses it as XML, with the
                // chapter directory as its base URL.
                webView.loadDataWithBaseURL(baseUrl.toString(), data, "application/xhtml+xml", "UTF-8", null);

                saveState();
            } catch (java.net.MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current file's path relative to the book under a per-book key, while night style
     * and text size are shared by every book. It does nothing before any file has loaded.
     */
    private void saveState() {
        if (currentPath != null) {
            String relativePath = loader.toRelativePath(currentPath);
            String url = net.ixvelix.webdisk.utils.StringUtil.md5Hex(bookUrl);
            android.content.SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
            android.content.SharedPreferences.Editor e = pref.edit();
            e.putString(url, relativePath);
            e.putBoolean("ebookNightStyle", nightStyle);
            e.putInt("ebookTextSize", textSize);
            // commit() writes synchronously, so the position is on disk before the method returns.
            e.commit();
        }
    }

    /**
     * Downloads the remote book into a new temp file whose path travels as the owner; onSuccess
     * later receives the output path under the same command key.
     */
    private void downloadBook(String url) {
        try {
            java.io.File outFile = java.io.File.createTempFile("webdisk", ".tmp");
            net.ixvelix.webdisk.client.DavResult params = new net.ixvelix.webdisk.client.DavResult();
            params.setPath(url);
            params.setOwner(outFile.getAbsolutePath());

            commandService.executeCommand("kDAVDownloadResourceCommand", params, this, this);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            // A failure to create the temp file is reported through onError with code 0, so the
            // user sees the same error dialog as for a failed download.
            onError("kDAVDownloadResourceCommand", 0, e.getLocalizedMessage());
        }
    }

    private void previousChapter() {
        if (chapterIndex > 0) {
            chapterIndex--;
            loadChapter();
        }
    }


    /**
     * Asks before following a link; OK passes the url to EPubOpenInBrowserListener, and Cancel
     * only closes the dialog.
     */
    final void confirmOpenUrl(String url) {
        String message = String.format(getString(R.string.msg_confirm_open_url), url);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.title_confirmation));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new EPubOpenInBrowserListener(this, url));
        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new EPubViewDismissListener(this));
        dialog.show();
    }

    private void nextChapter() {
        // With 5 items, index 4 is the last, so 5 - 1 > 4 fails and nothing loads.
        if (book != null && book.getItems() != null && book.getItems().size() - 1 > chapterIndex) {
            chapterIndex++;
            loadChapter();
        }
    }

    /**
     * Opens any book file by path or file: URL, used for links, the TOC and a resumed position.
     */
    final void loadFile(String p) {
        if (p.startsWith("file:")) {
            p = p.replace("file:///", "/").replace("file:/", "/");
        }
        progressDialog.show();

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webView.setAlpha(0.0f);
        }

        java.io.File file = new java.io.File(p);
        try {
            // Taking the index from the parser keeps next and previous in step with a file reached
            // by a link or the TOC.
            chapterIndex = loader.getSectionIndex(p);
            java.net.URL url = file.toURL();
            currentPath = url.getPath();

            java.io.File contentDir = new java.io.File(net.ixvelix.webdisk.utils.StringUtil.getParentPath(p));
            java.net.URL baseURL = contentDir.toURL();
            // The fragment is stripped because "ch2.html#sec1" is not a file name on disk.
            String data = net.ixvelix.webdisk.utils.FileUtils.readFile(net.ixvelix.webdisk.utils.StringUtil.removeFragment(p));
            String cssLinkDay = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", (nightStyle ? net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/night_reset.css" : net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/day_reset.css"));
            String cssLinkMath = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", net.ixvelix.webdisk.models.AppSettings.getInstance().getWwwDir() + "/mathml.css");
            String template = "%s%s<style>body { font-size: %d%%;}</style>%s</head>";
            String javascript = "<script>function addNewCSSRule(selector, rule) {sheet = document.styleSheets[0];sheet.insertRule(selector + '{' + rule + ';}', sheet.cssRules.length);}</script>";
            String replacement = String.format(template, cssLinkDay, cssLinkMath, textSize, javascript);

            data = data.replace("</head>", replacement);

            webView.loadDataWithBaseURL(baseURL.toString(), data, "application/xhtml+xml", "UTF-8", null);

            saveState();
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the size in the page already shown by running addNewCSSRule through a javascript:
     * URL. With textSize 140 it runs "addNewCSSRule('body', 'font-size: 140%!important;');".
     * !important lets the rule win over the size injected at load. This needs JavaScript, which
     * onCreate enables.
     */
    private void applyTextSize() {
        String css = String.format("addNewCSSRule('body', 'font-size: %d%%!important;');", textSize);
        webView.loadUrl("javascript:" + css);
        saveState();
    }

    @Override
    public void onLinkSelected(String url) {

    }

    @Override
    public void onError(String key, int code, Object value) {
        // No dialog is built while the activity is finishing.
        if (!isFinishing()) {
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.title_error));
            // The value is cast to String, so callers must pass the message text.
            dialog.setMessage((String) value);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new EPubViewNoOpListener(this));
            dialog.show();
        }
    }

    @Override
    public void onLinkMenuItemSelected(String url, android.view.MenuItem item) {

    }

    @Override
    public void onSuccess(String key, Object value) {
        // Only the download result is handled; its value is the path of the downloaded file. If
        // that file is missing, nothing happens.
        if (key.equals("kDAVDownloadResourceCommand")) {
            String output = (String) value;
            if (output != null) {
                progressDialog.show();
                java.io.File file = new java.io.File(output);
                if (file.exists()) {
                    loader = new net.ixvelix.webdisk.utils.EpubParser();
                    loader.setListener(this);
                    // The third argument is true here and false for local books in onStart;
                    // completion arrives in onParseComplete.
                    loader.load(this, output, true);
                }
            }
        }
    }

    public void setBook(net.ixvelix.webdisk.models.ServerDetails data) {
        book = data;
    }

    /**
     * Runs when parsing completes: it stores the book and its base directory, closes the progress
     * dialog, and then chooses a starting point. A path already shown wins, then the saved
     * pendingPath, and otherwise the item at chapterIndex, which is 0 on a first open.
     */
    @Override
    public void onParseComplete(net.ixvelix.webdisk.utils.EpubParser epubParser) {
        book = epubParser.getEpubPackage();
        bookDir = epubParser.getBaseDir();
        setTitle(book.getLabel());
        progressDialog.dismiss();

        if (currentPath == null && pendingPath != null && pendingPath.length() > 0) {
            // The saved path is relative to the book, so the parser turns it back into a full path
            // before loading.
            currentPath = epubParser.resolvePath(pendingPath);
        }

        if (currentPath != null) {
            String file = net.ixvelix.webdisk.utils.StringUtil.removeFragment(currentPath);

            java.io.File contentDir = new java.io.File(bookDir);
            try {
                @SuppressWarnings("unused")
				java.net.URL url = contentDir.toURL();
            } catch (java.net.MalformedURLException e) {
                e.printStackTrace();
            }

            // The lookup uses the path without its fragment so it matches the book's item files.
            chapterIndex = epubParser.getSectionIndex(file);
            loadFile(currentPath);
        } else {
            loadChapter();
        }
    }

    @Override
    public void warn(String key, Object value) {
    }

    @Override
    public void error(String key, Object value) {

    }

    /**
     * Opens the section picked in ePubTOCViewActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_TOC) {
            net.ixvelix.webdisk.models.ePubTOCSection section = data.getExtras().getParcelable("section");

            // The anchor is relative to the content directory and may carry a #fragment, which is
            // kept in p so loadFile can show it but is removed for matching.
            String p = net.ixvelix.webdisk.utils.StringUtil.joinPath(loader.getContentDir(), section.getAnchor());
            String s = net.ixvelix.webdisk.utils.StringUtil.removeFragment(p);

            String baseDir = net.ixvelix.webdisk.utils.StringUtil.addTrailingSlash(bookDir);
            // With bookDir "/c/book" and s "/c/book/OEBPS/ch3.html", baseDir is "/c/book/" and
            // relPath becomes "OEBPS/ch3.html", the same form as the property values.
            String relPath = s.replace(baseDir, "");

            String itemId = null;
            java.util.HashMap<String, String> props = book.getProperties();
            for (String key : props.keySet()) {
                String path = props.get(key);
                if (path.equals(relPath)) {
                    itemId = key;
                    break;
                }
            }

            // idx stays 0 when no property matches, and reaches the item count when the id is not
            // among the items; loadFile then sets chapterIndex again from the path through the
            // parser.
            int idx = 0;
            if (itemId != null) {
                for (String item : book.getItems()) {
                    if (item.equals(itemId)) {
                        break;
                    }

                    idx++;
                }
            }

            chapterIndex = idx;
            loadFile(p);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(android.view.Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(android.view.Window.FEATURE_PROGRESS, android.view.Window.PROGRESS_VISIBILITY_ON);

        setContentView(R.layout.epub_view);

        rootLayout = (android.widget.LinearLayout) findViewById(R.id.root_layout);
        webView = (net.ixvelix.webdisk.views.CustomWebView) findViewById(R.id.WebView);

        smallerButton = (android.widget.Button) findViewById(R.id.tool_smaller);
        largerButton = (android.widget.Button) findViewById(R.id.tool_larger);

        progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msg_please_wait));

        webView.setActivity(this);
        webView.setLinkActionListener(this);

        // Without extras bookUrl stays null, and onStart then starts no load.
        if (this.getIntent().getExtras() != null) {
            bookUrl = this.getIntent().getExtras().getString("url");
        }

        setTitle(net.ixvelix.webdisk.utils.StringUtil.getBaseName(bookUrl));

        android.webkit.WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);
        // JavaScript powers addNewCSSRule and text-size changes, and file access lets the WebView
        // read the unpacked book from local storage.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        // These two settings exist only from API 16, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        settings.setBuiltInZoomControls(false);

        if (android.os.Build.VERSION.SDK_INT >= 7) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        webView.getSettings().setUseWideViewPort(false);

        // Some WebView implementations expose setIsCacheDrawBitmap; turn it off when it exists.
        try {
            // getMethod throws NoSuchMethodException when the method is absent, so the empty catch
            // blocks let WebViews without it carry on unchanged.
            java.lang.reflect.Method m = webView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (m != null)
            {
                m.invoke(webView, false);
                webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
            }
        } catch (NoSuchMethodException e) {
            /* empty */
        } catch (IllegalAccessException e) {
            /* empty */
        } catch (java.lang.reflect.InvocationTargetException e) {
            /* empty */
        }

        // From API 17 only methods marked @JavascriptInterface are visible to page scripts under
        // the name "jsManager".
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new EPubTitleSetter(this), "jsManager");
        }
        webView.setWebChromeClient(new EPubViewChromeClient(this));
        webView.setWebViewClient(new EPubViewClient(this, this));
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.epub_book_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden before super.onDestroy() runs.
        webView.getSettings().setSupportZoom(false);
        webView.setVisibility(android.view.View.GONE);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                android.content.Intent intent = new android.content.Intent(this, WebDAVNav.class);
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                retValue = true;
                break;

            case R.id.mnuTOC:
                // Before parsing completes there is no book, so the menu item is consumed and does
                // nothing.
                if (book == null) {
                    retValue = true;
                    break;
                }
                android.content.Intent i = new android.content.Intent(this, ePubTOCViewActivity.class);
                // The TOC screen reads this list back from its "items" extra.
                i.putParcelableArrayListExtra("items", book.getChildren());
                startActivityForResult(i, REQUEST_TOC);
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        net.ixvelix.webdisk.WebDAVNavApp.onActivityPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        net.ixvelix.webdisk.WebDAVNavApp.onActivityResumed(this);
    }

    /**
     * Reads the saved position, theme and text size on every start. A parser is created only once,
     * for a local path or after a download, because a non-null loader skips both branches. Any URL
     * starting with "http", including https, takes the download path.
     */
    @Override
    protected void onStart() {
        super.onStart();

        android.content.SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if (bookUrl != null) {
            pendingPath = pref.getString(net.ixvelix.webdisk.utils.StringUtil.md5Hex(bookUrl), "");
        }

        nightStyle = pref.getBoolean("ebookNightStyle", false);
        textSize = pref.getInt("ebookTextSize", 100);

        if (loader == null && bookUrl != null && !bookUrl.startsWith("http")) {
            progressDialog.show();
            loader = new net.ixvelix.webdisk.utils.EpubParser();
            loader.setListener(this);
            loader.load(this, bookUrl, false);
        } else if (loader == null && bookUrl != null && bookUrl.startsWith("http")) {
            downloadBook(bookUrl);
        }
    }

    @Override
    protected void onStop() {
        net.ixvelix.webdisk.utils.EpubParser.parseCachedEpub();
        super.onStop();
    }

    /**
     * Handles every toolbar button and tells them apart by view id.
     */
    public void onToolClick(android.view.View v) {
        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

        switch (v.getId()) {
            case R.id.tool_larger:
                // Size goes up by 20 up to 200. From 180 it reaches 200 and disables the larger
                // button. At 200 the size stays put, the button is disabled, and the same size is
                // applied again.
                if (textSize + 20 <= 200) {
                    textSize += 20;
                    if (textSize >= 200) {
                        largerButton.setEnabled(false);
                    }

                    smallerButton.setEnabled(true);
                } else {
                    largerButton.setEnabled(false);
                }

                applyTextSize();
                break;

            case R.id.tool_smaller:
                // Size goes down by 20 to no less than 40. From 60 it reaches 40 and disables the
                // smaller button.
                if (textSize - 20 >= 40) {
                    textSize -= 20;
                    if (textSize <= 40) {
                        smallerButton.setEnabled(false);
                    }

                    largerButton.setEnabled(true);
                } else {
                    smallerButton.setEnabled(false);
                }

                applyTextSize();
                break;

            case R.id.tool_back:
                previousChapter();
                break;

            case R.id.tool_forward:
                nextChapter();
                break;

            case R.id.tool_theme:
                // The background is set directly, and the chapter is reloaded so the other reset
                // stylesheet is injected. loadChapter starts from the item at chapterIndex and
                // saves the new style.
                nightStyle = !nightStyle;

                if (nightStyle) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.blackColor));
                } else {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.whiteColor));
                }
                loadChapter();
                break;
        }
    }
}
