/*
 * Posted to the converter's handler after a successful conversion; it passes the converter to the
 * listener's onResult.
 */
package net.ixvelix.webdisk.utils;

class ConversionDoneRunnable implements Runnable {
	final DocxConversionTask task;

	ConversionDoneRunnable(DocxConversionTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.parser.listener.onResult(task.parser);

	}
}
