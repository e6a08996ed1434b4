/*
 * Web client for the document viewer. When a page finishes it picks a title and closes the
 * progress dialog, and it shows load errors as a toast. It also decides which link loads stay in
 * the WebView: stylesheets and scripts load normally, http links go to the activity for
 * confirmation through the handler, and all other links are swallowed.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.ixvelix.webdisk.utils.StringUtil;

class DOCViewClient extends WebViewClient {
	final DOCViewActivity activity;
	final Activity activity2;
	
	DOCViewClient (DOCViewActivity activity,Activity activity2)
	{
		this.activity = activity;
		this.activity2 = activity2;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		// The page title is used only when it is non-empty and not an about: URL; otherwise the
		// URL-decoded base name of activity.url is shown.
		if (view.getTitle() != null && view.getTitle().length() > 0 && !view.getTitle().startsWith("about:"))
			activity.setTitle(view.getTitle());
		else
			activity.setTitle(StringUtil.urlDecode(StringUtil.getBaseName(activity.url)));
		
			activity.progressDialog.dismiss();		
			
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		Toast.makeText(activity2, "Error: "+description, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{				
		// Returning false lets the WebView load any URL containing .css or .js itself. Every other
		// URL returns true, so http links reach only the confirmation and the rest are not loaded
		// at all.
		if (url.contains(".css") | url.contains(".js"))
		{
			return false;
		} 
		else if (url.startsWith("http"))
		{
			activity.handler.post(new DOCOpenHttpUrlTask(this,url));			
		} 
		return true;
	}
}
