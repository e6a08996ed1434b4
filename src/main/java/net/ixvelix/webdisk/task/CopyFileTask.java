/*
 * Copies one file byte for byte on an AsyncTask background thread. It reports on the UI thread
 * through a Callback: onResult with 0 on success, or onProgress with an error code and message on
 * failure or cancellation. Parameters are the source path followed by the destination path.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ixvelix.webdisk.listener.Callback;

public class CopyFileTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public CopyFileTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected Integer copyFile(String... files) {

		String fileSrc = files[0];
		String fileDest = files[1];

		OutputStream out = null;
		InputStream in = null;
		try {
			File f1 = new File(fileSrc);
			// The destination is opened before the source, so a missing source still leaves the
			// destination created or truncated to zero bytes.
			out = new FileOutputStream(fileDest);
			in = new FileInputStream(fileSrc);

			byte[] buf = new byte[1024];
			int len;

			// read returns -1 only at end of stream and may fill less than the 1024-byte buffer,
			// hence write(buf, 0, len).
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			out.flush();
			out.close();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error = e;
			failed = true;
		} catch (IOException e) {
			e.printStackTrace();
			error = e;
			failed = true;
		} finally {
			// Closing again in finally releases the streams after an error. A second close after
			// the normal one has no effect, and failures from close are ignored.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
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
		return copyFile(arg0);
	}

	/**
	 * AsyncTask calls onCancelled instead of onPostExecute after cancel, so this is the only
	 * report a cancelled copy sends.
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
