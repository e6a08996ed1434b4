/*
 * Sends a document WebView's JavaScript console messages and alerts to the app log instead of
 * showing them on screen.
 */
package net.ixvelix.webdisk.Activities;

class DocWebChromeClient extends android.webkit.WebChromeClient {
    final DOCViewActivity activity;

    DocWebChromeClient(DOCViewActivity activity) {
        this.activity = activity;
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        net.ixvelix.webdisk.utils.Log2.error("ERROR", message);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
        net.ixvelix.webdisk.utils.Log2.info("DOCViewActivity", message);
        // Confirming and returning true marks the alert as handled, so the WebView shows no dialog
        // and the page's alert() returns.
        result.confirm();
        return true;
    }
}
