package net.ixvelix.webdisk.Activities;

import android.content.Context;

class PageIndicatorController {

	final GenericViewActivity activity;
	Context context;
	
	PageIndicatorController(GenericViewActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	private void postUpdate() {
		activity.handler.post(new PageIndicatorRefreshTask(this));
	}
	
	//Method to set the current page
	public void setCurrentPage(final int currentPage){
		activity.pageIndex = currentPage;
		postUpdate();
	}
	
	//Method to set the total page count
	public void setPageCount(final int pageCount){
		activity.pageCount = pageCount;	
		postUpdate();
	}
	
	
}
