/*
 * Chrome client for the ePub viewer that forwards page console output and JavaScript alerts to the
 * app log. A console message reading exactly work_done fades the web view in, and alerts are
 * confirmed at once so no dialog appears.
 */
package net.ixvelix.webdisk.Activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.ixvelix.webdisk.utils.Log2;

class EPubViewChromeClient extends WebChromeClient 
{

	final ePubViewActivity activity;
	EPubViewChromeClient(ePubViewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID){
		Log2.log("ePubViewActivity", message);

		// Page script signals completion through the console; on API 11 and later the view's alpha
		// animates from 0 to 1 over 800 ms.
		if (message.equals("work_done"))
		{
			if (Build.VERSION.SDK_INT >= 11) {
	    	  ObjectAnimator anim = ObjectAnimator.ofFloat(activity.webView, "alpha", 0f,  1f);
	    	  anim.setDuration(800);
	    	  anim.start();				
			}
		}
	}
	
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		Log2.log("ePubViewActivity", message);
		// Confirming and returning true marks the alert as handled, so the page's script continues
		// without a native dialog.
		result.confirm();
		return true;
	}
	

}
