/*
 * Click handler for the browser's Go button that loads whatever address is currently entered.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class WebBrowserGoListener implements android.view.View.OnClickListener {

	final WebBrowser browser;
	
	WebBrowserGoListener (WebBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public void onClick(View v) {
		
		browser.loadAddress();
		
	}

}
