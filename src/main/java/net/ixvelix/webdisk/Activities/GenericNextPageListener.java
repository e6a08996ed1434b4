/*
 * Toolbar click handler that tells the page to move forward by calling its onNextPage script
 * function through a javascript: URL.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class GenericNextPageListener implements View.OnClickListener {
	
	final GenericViewActivity activity;
	
	GenericNextPageListener(GenericViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick (View v) 
	{
		activity.webView.loadUrl("javascript:onNextPage();");
	}

}
