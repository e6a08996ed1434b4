/*
 * Runnable that redraws the page label and toolbar visibility from the activity's pageIndex and
 * pageCount.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class PageIndicatorRefreshTask implements Runnable {

	final PageIndicatorController controller;
	
	PageIndicatorRefreshTask(PageIndicatorController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {

		// Index 0 blanks the label; otherwise it reads index/count, e.g. index 3 of 10 shows 3/10.
		if(controller.activity.pageIndex != 0){
			controller.activity.pageCountLabel.setText(String.format("%d/%d", controller.activity.pageIndex, controller.activity.pageCount));
		}
		else{
			controller.activity.pageCountLabel.setText("");
		}

		// The toolbar is shown only when there is more than one page, so a count of 0 or 1 hides
		// it.
		if (controller.activity.pageCount > 1)
		{
			controller.activity.toolbar.setVisibility(View.VISIBLE);
		}
		else 
		{			
			controller.activity.toolbar.setVisibility(View.GONE);
		}
		
	}
}
