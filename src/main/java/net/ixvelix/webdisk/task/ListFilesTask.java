/*
 * Lists one local directory on an AsyncTask thread and hands the entries to a Callback's onResult
 * as FSItem objects. Each entry carries its absolute path, base name, size, modification date and
 * a type string for directory or regular file. Names starting with a dot are left out.
 */
package net.ixvelix.webdisk.task;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

public class ListFilesTask extends AsyncTask<String, Void, Object> {
	private Exception error = null;
	private boolean failed = false;
	private int errorCode = 0;

	private Callback callback;

	public ListFilesTask(Callback callback) {
		this.callback = callback;
	}

	public Exception getError() {
		return error;
	}

	protected ArrayList listDirectory(String... paths) {

		ArrayList items = new ArrayList<FSItem>();
		String path = paths[0];

		// A null path, or a path that listFiles cannot list, yields an empty list rather than an
		// error.
		if (path == null)
			return items;

		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null)
			return items;
		// Entries keep the order listFiles returns; no sorting is done.
		for (File file : files) {
			FSItem item = new FSItem();
			item.setLocalPath(file.getAbsolutePath());
			item.setName(StringUtil.getBaseName(file.getAbsolutePath()));
			// File.length is unspecified for directories, so directory sizes carry no meaning.
			item.setSize((double) file.length());
			item.setModifiedDate(new Date(file.lastModified()));

			if (file.isDirectory()) {
				item.setFileType("NSFileTypeDirectory");
			} else {
				item.setFileType("NSFileTypeRegular");
			}

			// Hidden entries are skipped
			if (!item.getName().startsWith(".")) {
				items.add(item);
			}
		}

		return items;
	}

	protected void onPreExecute() {
	}

	protected void deliverList(ArrayList items) {
		if (failed || isCancelled()) {
			callback.onProgress(errorCode, error != null ? error.getMessage()
					: "");
			return;
		}

		callback.onResult(items);
	}

	@Override
	protected Object doInBackground(String... arg0) {
		return listDirectory(arg0);
	}

	@Override
	protected void onCancelled() {
		callback.onProgress(errorCode, error != null ? error.getMessage()
				: "");
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverList((ArrayList) result);
	}
}
