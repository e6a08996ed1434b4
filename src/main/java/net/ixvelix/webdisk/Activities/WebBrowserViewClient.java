/*
 * Web client for the in-app browser that keeps the address field and the back and forward buttons
 * in step with navigation. It reports load errors as toasts and answers HTTP authentication with
 * the browser's stored username and password.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class WebBrowserViewClient extends WebViewClient {

	final WebBrowser browser;
	final Activity activity;
	
	WebBrowserViewClient(WebBrowser browser,Activity activity) {
		this.browser = browser;
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Each button is enabled at alpha 255 when history allows the move, and disabled at alpha
		// 100 otherwise. The state is refreshed only when a page finishes loading.
		if (view.canGoBack())
		{
			browser.backButton.setEnabled(true);
			browser.backButton.setAlpha(255);
		}
		else
		{
			browser.backButton.setEnabled(false);
			browser.backButton.setAlpha(100);			
		}
		if (view.canGoForward())
		{
			browser.forwardButton.setEnabled(true);
			browser.forwardButton.setAlpha(255);
		}
		else
		{
			browser.forwardButton.setEnabled(false);
			browser.forwardButton.setAlpha(100);
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The URL is shown as soon as loading starts, so link taps and redirects update the field
		// as well as typed addresses.
		browser.addressField.setText(url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		Toast.makeText(activity, "Error: "+description, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		// Credentials that the page has already rejected are not sent again.
		if (handler.useHttpAuthUsernamePassword()) handler.proceed(browser.username,browser.password);
		else handler.cancel();
	}
}
