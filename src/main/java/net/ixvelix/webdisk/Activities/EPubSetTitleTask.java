/*
 * Runnable that sets the ePub activity's title; EPubTitleSetter posts it to the activity handler
 * so the change runs on that thread.
 */
package net.ixvelix.webdisk.Activities;

class EPubSetTitleTask implements Runnable {

	final EPubTitleSetter setter;
	final String title;
	
	EPubSetTitleTask(EPubTitleSetter setter,String title) {
		this.setter = setter;
		this.title = title;
	}
	
	@Override
	public void run() {
		setter.activity.setTitle(title);
	}	
}
