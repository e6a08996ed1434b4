/*
 * Runs a ZipArchiver operation on a source path and a destination path on an AsyncTask thread and
 * reports to a Callback.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.ZipArchiver;

public class UnzipTask extends AsyncTask<String, Void, Object> {

	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public UnzipTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected Integer unzip(String... files) {

		// Parameters are the source path followed by the destination; fewer than two throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String fileSrc = files[0];
		String fileDest = files[1];

		try {
			ZipArchiver zipArchiver = new ZipArchiver();
			zipArchiver.compress(fileSrc, fileDest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	protected void onPreExecute() {
	}

	/**
	 * onResult receives 0 unless the task was cancelled; errorCode stays 0 throughout.
	 */
	protected void deliverResult(Integer response) {
		if (failed || isCancelled()) {
			callback.onProgress(errorCode, error != null ? error.getMessage()
					: "");
			return;
		}

		callback.onResult(response);
	}

	@Override
	protected Object doInBackground(String... arg0) {
		return unzip(arg0);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once cancelled, so it is the only report sent
	 * in that case.
	 */
	@Override
	protected void onCancelled() {
		callback.onProgress(errorCode, error != null ? error.getMessage()
				: "");
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer) result);
	}
}
