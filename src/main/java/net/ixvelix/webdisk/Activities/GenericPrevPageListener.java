/*
 * Toolbar click handler that tells the page to move back by calling its onPrevPage script function
 * through a javascript: URL.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class GenericPrevPageListener implements View.OnClickListener {

	final GenericViewActivity activity;
	
	GenericPrevPageListener(GenericViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick (View view) {
		activity.webView.loadUrl("javascript:onPrevPage();");
	}
}
