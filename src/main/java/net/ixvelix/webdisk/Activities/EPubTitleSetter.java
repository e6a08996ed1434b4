/*
 * Lets code off the handler's thread change the ePub activity's title by posting an
 * EPubSetTitleTask to the activity handler.
 */
package net.ixvelix.webdisk.Activities;

public class EPubTitleSetter {

	final ePubViewActivity activity;
	
	public EPubTitleSetter(ePubViewActivity activity) {
		this.activity = activity;
	}
	
	public void setTitleAsync(String title) {
		activity.handler.post(new EPubSetTitleTask(this, title));
	}	
}
