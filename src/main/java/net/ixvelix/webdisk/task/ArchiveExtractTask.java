/*
 * Extracts an archive on an AsyncTask background thread and reports back on the UI thread through
 * a Callback. doInBackground picks an extractor by the source path's suffix and keeps it, so that
 * onCancelled can stop it. Failure is recorded in fields that deliverResult reads after
 * onPostExecute. Progress from the extractor is forwarded to the supplied Handler as Message
 * objects.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import net.ixvelix.webdisk.client.ProgressListener;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.ArchiveExtractor;
import net.ixvelix.webdisk.utils.ZipArchiver;
import net.ixvelix.webdisk.utils.ZipExtractor;

public class ArchiveExtractTask extends AsyncTask<String, Void, Object> implements ProgressListener {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;
	private Handler handler = null;
	private ArchiveExtractor extractor = null;

	private Callback callback;

	public ArchiveExtractTask(Callback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	public Exception getError() {
		return error;
	}

	protected Integer extractArchive(String... files) {

		String fileSrc = files[0];
		String fileDest = files[1];

		try {
			// The case-insensitive test checks only the ending, so "a.ZIP" and "archivezip" both
			// match. A path ending in neither leaves extractor null and failed false, and the task
			// reports success.
			if (fileSrc.toLowerCase().endsWith("zip")) {
				this.extractor = new ZipArchiver();
				// A null return from extract counts as failure; thrown exceptions are caught
				// below.
				failed = this.extractor.extract(fileSrc, fileDest) == null;
			} else if (fileSrc.toLowerCase().endsWith("rar")) {
				this.extractor = new ZipExtractor(this, this);
				failed = this.extractor.extract(fileSrc, fileDest) == null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			failed = true;
		}

		return 0;
	}

	@Override
	public void onProgress(String string, int arg1, int what, int arg2) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		handler.sendMessage(m);
	}

	protected void onPreExecute() {
	}

	protected void deliverResult(Integer response) {
		// Failed or cancelled runs go to onProgress with errorCode, which stays 0 here, plus the
		// exception message or an empty string.
		if (failed || isCancelled()) {
			callback.onProgress(errorCode, error != null ? error.getMessage()
					: "");
			return;
		}
		callback.onResult(response);

	}

	@Override
	protected Object doInBackground(String... arg0) {
		return extractArchive(arg0);
	}

	@Override
	protected void onCancelled() {
		if (this.extractor != null) {
			this.extractor.cancel();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer) result);
	}
}
