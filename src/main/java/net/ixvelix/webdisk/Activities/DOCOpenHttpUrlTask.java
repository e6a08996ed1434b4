/*
 * Defers an http link from the document web client to the activity's open-URL confirmation, run
 * through the activity handler.
 */
package net.ixvelix.webdisk.Activities;

class DOCOpenHttpUrlTask implements Runnable {
	
	final DOCViewClient client;
	final String url;

	DOCOpenHttpUrlTask(DOCViewClient client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public void run() 
	{
		client.activity.confirmOpenUrl(url);
	}
}
