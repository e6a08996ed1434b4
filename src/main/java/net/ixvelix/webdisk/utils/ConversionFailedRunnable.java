/*
 * Posted on failure; it makes the same onResult call as the success runnable, so the listener has
 * to inspect the converter itself.
 */
package net.ixvelix.webdisk.utils;

class ConversionFailedRunnable implements Runnable {
	final DocxConversionTask task;

	ConversionFailedRunnable(DocxConversionTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.parser.listener.onResult(task.parser);

	}
}
