/*
 * Defers an http link from the ePub web client to the activity's open-URL confirmation, run later
 * through the activity handler.
 */
package net.ixvelix.webdisk.Activities;

class EPubOpenHttpUrlTask implements Runnable {
	
	final EPubViewClient client;
	final String url;

	EPubOpenHttpUrlTask(EPubViewClient client,String url) {
		this.client = client;
		this.url = url;
	}
	
	@Override
	public void run() 
	{
		client.activity.confirmOpenUrl(url);
	}
}
