/*
 * Lets code running off the handler's thread change the document activity's title by posting a
 * DOCSetTitleTask to the activity handler.
 */
package net.ixvelix.webdisk.Activities;

public class DOCTitleSetter {
	final DOCViewActivity activity;
	
	public DOCTitleSetter(DOCViewActivity activity) {
		this.activity = activity;
	}
	
	public void setTitleAsync(String title) {
		activity.handler.post(new DOCSetTitleTask(this, title));
	}	
}
