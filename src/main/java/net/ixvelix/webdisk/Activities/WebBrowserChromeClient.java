/*
 * Chrome client for the in-app browser that mirrors page load progress into the activity's
 * progress bar; e.g. 45 becomes 4500 on the activity's 0 to 10000 range.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebBrowserChromeClient extends WebChromeClient {

final WebBrowser browser;	
final Activity activity;
	
	WebBrowserChromeClient(WebBrowser browser,Activity activity) {
		this.browser = browser;
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView webView, int progress) {
	    
	    // Activities and WebViews measure progress with different scales. 
		activity.setProgress(progress * 100);

	  }
}
