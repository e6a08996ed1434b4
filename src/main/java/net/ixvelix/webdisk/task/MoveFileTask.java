/*
 * Moves a file into a destination directory by renaming it on an AsyncTask thread, keeps its name,
 * and reports to a Callback.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;

import net.ixvelix.webdisk.listener.Callback;

public class MoveFileTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public MoveFileTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected Integer moveFile(String... files) {

		String fileSrc = files[0];
		String dirDest = files[1];

		try {
			File file = new File(fileSrc);
			// The new path joins the directory, "/" and the source's last name component; for
			// example, moving "/a/b.txt" into "/c" gives "/c/b.txt".
			File dirFile = new File(dirDest + "/" + file.getName());
			// renameTo signals most failures by returning false instead of throwing; a move across
			// file systems, for example, may fail this way. This sets failed but leaves error
			// null, so onProgress receives an empty string.
			if (!file.renameTo(dirFile)) {
				failed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		return moveFile(arg0);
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
