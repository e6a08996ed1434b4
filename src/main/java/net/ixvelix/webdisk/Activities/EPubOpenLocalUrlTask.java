/*
 * Runnable that asks the ePub activity to load a non-http link as a local file, posted by
 * EPubViewClient through the handler.
 */
package net.ixvelix.webdisk.Activities;

class EPubOpenLocalUrlTask implements Runnable {
	
	final EPubViewClient client;
	final String url;

	EPubOpenLocalUrlTask(EPubViewClient client,String url) {
		this.client = client;
		this.url = url;
	}
	
	@Override
	public void run() 
	{
		client.activity.loadFile(url);
	}
}
