/*
 * Web client for the ePub viewer that completes each page load and routes link taps. After a load
 * it jumps to any fragment in activity.currentPath, sets the title, closes the progress dialog and
 * fades the view in. Link taps go to the activity through the handler: http links are confirmed
 * first, and other links that are not stylesheets or scripts are loaded as local files.
 */
package net.ixvelix.webdisk.Activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.ixvelix.webdisk.utils.StringUtil;

class EPubViewClient extends WebViewClient {
	final ePubViewActivity activity;
	final Activity activity2;
	
	EPubViewClient (ePubViewActivity activity,Activity activity2)
	{
		this.activity = activity;
		this.activity2 = activity2;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
			// A # after position 0 means the path carries a fragment; setting location.hash by
			// script scrolls to that anchor once the page exists, using the part
			// StringUtil.getFragment returns.
			if (activity.currentPath.indexOf("#") > 0)
			{
				view.loadUrl(String.format("javascript:location.hash='#%s';", StringUtil.getFragment(activity.currentPath)));
			}
		
			// The book's label stands in when the page has no title.
			if (view.getTitle() != null && view.getTitle().length() > 0)
				activity.setTitle(view.getTitle());
			else
				activity.setTitle(activity.book.getLabel());
		
			activity.progressDialog.dismiss();
		
			if (Build.VERSION.SDK_INT >= 11) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(activity.webView, "alpha", 0f,  1f);
				anim.setDuration(800);
				anim.start();
			}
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
		// true stops the WebView from loading the URL itself; only URLs containing .css or .js are
		// left to it, and every other link is handled by a posted task.
		boolean ret = true;
		
			if (url.contains(".css") | url.contains(".js"))
			{
				ret = false;
			} 
			else if (url.startsWith("http"))
			{
				ret = true;
				activity.handler.post(new EPubOpenHttpUrlTask(this,url));
			} 
			else 
			{
				ret = true;
				activity.handler.post(new EPubOpenLocalUrlTask(this,url));
			}
		return ret;
	}
}
