package net.ixvelix.webdisk.Activities;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class GenericViewWebClient extends WebViewClient {

	final GenericViewActivity activity;
	final String assetBasePath;
	Context context;
	
	public GenericViewWebClient(GenericViewActivity activity,Context context)
	{
		super();
		this.activity = activity;
		this.assetBasePath = "file:///android_asset/assets/";
		this.context = context;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("ERR", description);
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		InputStream newInput;
		WebResourceResponse response;
	
		// only asset urls are served from the APK
		if (!url.startsWith(assetBasePath)) {
			return super.shouldInterceptRequest(view, url);
		}
		
		try {
			newInput = context.getAssets().open(url.substring(assetBasePath.length()));
			// Only two MIME types are used: URLs ending in png are served as image/png, and
			// everything else under the prefix as a TrueType font.
			response = new WebResourceResponse(url.endsWith("png")?"image/png":"application/x-font-ttf", "ISO-8859-1",newInput);
		} 
		catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset is logged and handed to the default handler instead of
			// failing the request.
			response = super.shouldInterceptRequest(view, url);
		}
	
		return response;
	}	
}
