/*
 * Deletes a file or a whole directory tree on an AsyncTask thread and reports to a Callback.
 * Success is judged by whether the top-level target itself was removed.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;

import net.ixvelix.webdisk.listener.Callback;

public class DeleteTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public DeleteTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Children are deleted depth-first before their directory, since File.delete removes only
	 * empty directories. Results for children are ignored, but any child left behind makes the
	 * parent's delete return false.
	 */
	public static boolean deleteRecursively(File f) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// listFiles returns null on an I/O error, and such a directory is then deleted without
			// descending.
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}

		return f.delete();
	}

	public Exception getError() {
		return error;
	}

	protected Integer deleteResource(String... targets) {
		String path = targets[0];

		File target = new File(path);

		boolean deleted = deleteRecursively(target);
		// A target that does not exist also makes delete return false and is reported as a
		// failure.
		if (!deleted) {
			failed = true;
			error = new Exception("Unable to delete resource!");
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
		return deleteResource(arg0);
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
