/*
 * Creates a directory path on an AsyncTask thread and reports to a Callback: onResult with 0, or
 * onProgress with an error code and message. If setCreateFile was called before execute, it
 * creates an empty file instead.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;

import net.ixvelix.webdisk.listener.Callback;

public class CreateDirectoryTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;
	private boolean createFile = false;

	private Callback callback;

	public CreateDirectoryTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected Integer createPath(String... paths) {
		String path = paths[0];

		try {
			if (createFile == true) {
				File file = new File(path);
				if (!file.exists()) {
					// An already existing file is left as it is and counts as success.
					failed = !file.createNewFile();
				}
			} else {
				File dir = new File(path);
				// mkdirs returns false when the directory already exists, so isDirectory turns
				// that case into success. Failure remains only when no directory ends up at the
				// path.
				failed = !dir.mkdirs() && !dir.isDirectory();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			failed = true;
		}
		return 0;
	}

	public void setCreateFile() {
		this.createFile = true;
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
		return createPath(arg0);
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
