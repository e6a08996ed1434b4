/*
 * Runnable that sets the document activity's title; DOCTitleSetter posts it to the activity
 * handler so the change runs on that handler's thread.
 */
package net.ixvelix.webdisk.Activities;

class DOCSetTitleTask implements Runnable {
	final DOCTitleSetter setter;
	final String title;
	
	DOCSetTitleTask(DOCTitleSetter setter,String title) {
		this.setter = setter;
		this.title = title;
	}
	
	@Override
	public void run() {
		setter.activity.setTitle(title);
	}	
}
