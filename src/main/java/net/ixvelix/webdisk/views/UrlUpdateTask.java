/*
 * Stores a resolved link URL on the web view, then passes it to any set LinkActionListener; a null
 * URL changes nothing.
 */
package net.ixvelix.webdisk.views;

class UrlUpdateTask implements Runnable {
    final UrlMessageHandler handler;
    final String url;

    UrlUpdateTask(UrlMessageHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    public void run() {
        if (url != null) {
            handler.webView.linkUrl = url;

            if(handler.webView.linkActionListener != null)
                handler.webView.linkActionListener.onLinkSelected(handler.webView.linkUrl);
        }
    }
}
