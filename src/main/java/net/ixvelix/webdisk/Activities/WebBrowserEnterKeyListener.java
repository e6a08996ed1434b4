/*
 * Key listener on the address field that loads the typed address when Enter is pressed.
 */
package net.ixvelix.webdisk.Activities;

import android.view.KeyEvent;
import android.view.View;

class WebBrowserEnterKeyListener implements View.OnKeyListener {

	final WebBrowser browser;
	
	WebBrowserEnterKeyListener(WebBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				browser.loadAddress();
			}
			// Enter is consumed on both down and up, so the field never receives it, but the
			// address loads only once, on the down event.
			return true;
		}
		return false;
	}

}
