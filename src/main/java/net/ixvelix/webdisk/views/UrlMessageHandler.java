/*
 * Gets the reply to CustomWebView's href request, reads "url" from the message data, and posts a
 * UrlUpdateTask to the web view's handler.
 */
package net.ixvelix.webdisk.views;

import android.os.Handler;
import android.os.Message;

class UrlMessageHandler extends Handler {
    final CustomWebView webView;

    UrlMessageHandler(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception here is dropped, so linkUrl stays as it was.
        try {
            String url = (String)msg.getData().get("url");

            webView.handler.post(new UrlUpdateTask(this, url));

        } catch (Exception e) {
            /* ignore */
        }
    }
}
