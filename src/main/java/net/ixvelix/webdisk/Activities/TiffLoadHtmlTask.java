/*
 * Runnable that loads the HTML built by TiffRenderTask into the viewer's WebView, using the task's
 * base URL to resolve relative references.
 */
package net.ixvelix.webdisk.Activities;

class TiffLoadHtmlTask implements Runnable {

	final TiffRenderTask task;
	final StringBuffer html;

	TiffLoadHtmlTask(TiffRenderTask task, StringBuffer html) {
		this.task = task;
		this.html = html;
	}
	
	@Override
	public void run() {
	
		task.activity.webView.loadDataWithBaseURL(task.baseUrl, html.toString(), "text/html", "utf-8", "");
	
	}	
}
