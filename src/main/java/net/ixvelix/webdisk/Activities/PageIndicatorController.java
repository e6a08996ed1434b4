/*
 * JavaScript bridge that lets the page report its current page and page count. Each call stores
 * the value on the activity and posts a PageIndicatorRefreshTask, so the label and toolbar are
 * updated through the handler.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Context;
import android.webkit.JavascriptInterface;

class PageIndicatorController {

	final GenericViewActivity activity;
	Context context;
	
	PageIndicatorController(GenericViewActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	/**
	 * Bridge methods are invoked off the UI thread, so view updates are posted instead of made
	 * here.
	 */
	private void postUpdate() {
		activity.handler.post(new PageIndicatorRefreshTask(this));
	}
	
	//Method to set the current page
	@JavascriptInterface
	public void setCurrentPage(final int currentPage){
		activity.pageIndex = currentPage;
		postUpdate();
	}
	
	//Method to set the total page count
	@JavascriptInterface
	public void setPageCount(final int pageCount){
		activity.pageCount = pageCount;	
		postUpdate();
	}
	
	
}
