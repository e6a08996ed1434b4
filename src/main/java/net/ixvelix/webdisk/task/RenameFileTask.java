/*
 * Renames or moves a file to an exact destination path on an AsyncTask thread and reports to a
 * Callback. The result is onResult with 0, or onProgress when renameTo returns false.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;

import net.ixvelix.webdisk.listener.Callback;

public class RenameFileTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public RenameFileTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected Integer renameFile(String... files) {

		String srcPath = files[0];
		String destPath = files[1];

		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		// Unlike MoveFileTask, the second argument is the full new path, not a directory. A failed
		// rename leaves error null, so the message passed on is an empty string.
		if (!srcFile.renameTo(destFile)) {
			failed = true;
		}

		return 0;
	}

	protected void onPreExecute() {
	}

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
		return renameFile(arg0);
	}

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
