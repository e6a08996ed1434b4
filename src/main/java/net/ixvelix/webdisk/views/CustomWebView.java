/*
 * Web view that fills its context menu with save options for links and images and remembers the
 * URL the menu is about. On long press it reads the hit test result. For anchor and image types
 * the URL comes straight from that result. Otherwise it reuses a stored linkUrl, or, if none is
 * stored, asks the page for the focused node's href. That reply comes back later through
 * UrlMessageHandler and UrlUpdateTask, which store the URL and notify the LinkActionListener.
 * setActivity must be called before any menu is shown, because inflation goes through the
 * activity's menu inflater.
 */
package net.ixvelix.webdisk.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.webkit.WebView;

import java.util.HashMap;

import net.ixvelix.webdisk.R;

public class CustomWebView extends WebView {
    /**
     * Class log tag
     */
    public static final String TAG = "CustomWebView";

    private Context context;

    /**
     * Package-private so that UrlUpdateTask can reach it directly.
     */
    LinkActionListener linkActionListener = null;

    /**
     * Written by the hit test, by setLinkUrl, or later by UrlUpdateTask; once it is non-null, the
     * default branch reuses it.
     */
    String linkUrl = null;

    private Activity activity;

    private ContextMenu contextMenu = null;

    /**
     * Created on the thread that builds the view; UrlMessageHandler posts its URL updates here.
     */
    Handler handler = new Handler();

    private final CustomWebView self = this;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
        this.context = context;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLinkActionListener(LinkActionListener linkActionListener) {
        this.linkActionListener = linkActionListener;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        // save the current menu
        contextMenu = menu;

        HitTestResult result = getHitTestResult();
        switch(result.getType()) {
            // download candidates
            case HitTestResult.ANCHOR_TYPE:
            case HitTestResult.SRC_ANCHOR_TYPE:
            case HitTestResult.IMAGE_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // get the link url
                linkUrl = result.getExtra();

                // add menu options
                activity.getMenuInflater().inflate(R.menu.browser_save_options, menu);

                // update context menu header
                menu.setHeaderTitle(result.getExtra());

                break;

            default:
                // check if something was clicked in the webview
                if (linkUrl != null) {
                    // add menu options
                    activity.getMenuInflater().inflate(R.menu.browser_save_options, menu);

                    // update context menu header
                    menu.setHeaderTitle(linkUrl);

                } else {
                    // ask the webview for the url of the focused node
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("webview", this);
                    // The href arrives later, so on this path the menu gets no items and no header
                    // this time.
                    requestFocusNodeHref(new UrlMessageHandler(self).obtainMessage(1, 0, 0, map));
                }
        }
    }
}
