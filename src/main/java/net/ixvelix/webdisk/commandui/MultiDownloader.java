/*
 * Downloads a list of remote files one at a time with DownloadFileAgent, behind a horizontal
 * progress dialog that has a Cancel button. execute queues the payload, which holds either URL
 * strings or maps with "fullURL" and "localFile", and starts the first file. Each result through
 * onResult, and each error through onError while not cancelled, goes to finishTask. finishTask
 * starts the next queued file, or, once the queue is empty, dismisses the dialog and reports
 * success with the last value. onProgress instead ends the run with an error.
 * DownloadCancelListener and DownloadProgressHandler read and change progressDialog, task and
 * cancelled directly.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpStatus;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DownloadFileAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class MultiDownloader extends DavCommand implements Callback {

	/**
	 * Left package-visible so that DownloadCancelListener and DownloadProgressHandler can update
	 * and dismiss it.
	 */
	ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String sourcePath = "";
	private String commandName = "";

	private Handler progressHandler = null;
	/**
	 * Holds the agent for the file now downloading. It is replaced for each file, so only one
	 * agent is referenced at a time.
	 */
	DownloadFileAgent task = null;
	/**
	 * Only one of the two queues is driven. startNextFile checks pendingUrls first, and each start
	 * removes the head entry.
	 */
	private ArrayList pendingUrls = null;
	private ArrayList pendingFileMaps = null;
	private int count = 0;
	/**
	 * Local folder that URL-list downloads are saved under, taken from getOwner.
	 */
	private String baseUrl2 = null;
	/**
	 * Remote prefix, taken from getContentType, that is removed from each decoded URL to form the
	 * local subpath.
	 */
	private String basePath = null;
	/**
	 * Set only by DownloadCancelListener. Once set, error reports from onProgress (for non-null
	 * texts) and all onError calls are dropped.
	 */
	boolean cancelled=false;
	
	public MultiDownloader(Context context, EventSink listener) {
		this.listener = listener;
		progressDialog = new ProgressDialog(context);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressDialog.setMessage(context.getString(R.string.msg_downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new DownloadCancelListener(this));
		progressHandler = new DownloadProgressHandler(this);
	}

	/**
	 * Replaces each path with its parent via getParentPath, sorts the parents by length and
	 * returns the first. For parents "/a/b" and "/a" it returns "/a". An empty list throws from
	 * get(0).
	 */
	private String shortestPath(ArrayList paths) {
		ArrayList arr = new ArrayList();
		for (Iterator it = paths.iterator(); it.hasNext(); ) {
			String path = (String)it.next();
			String parentPath = StringUtil.getParentPath(path);
			arr.add(parentPath);
		}
		Collections.sort(arr, new LengthComparator(this));
		return (String)arr.get(0);
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and links, before the prefix test. Any
	 * IOException counts as outside the folder.
	 */
	private boolean isWithinFolder(String folder, String target) {
		try {
			// The canonical form drops a trailing slash. Re-adding the separator keeps "/dl" from
			// matching "/dl2/x".
			String folderPath = new File(folder + "/").getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath += File.separator;
			}
			String targetCanonical = new File(target).getCanonicalPath();
			return targetCanonical.startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Starts the head entry of the active queue. When that queue is empty it does nothing, so
	 * callers check its size first.
	 */
	private void startNextFile() {
		if (pendingUrls != null) {
			if (pendingUrls.size() > 0) {
				String path = (String)pendingUrls.get(0);
				pendingUrls.remove(0);
				if (task != null) {
					task = null;
				}
				progressDialog.setProgress(0);
				task = new DownloadFileAgent(this, progressHandler);
				task.setHttpClient(getHttpClient());				
				try {
					String decodedPath = StringUtil.urlDecode(path);
					// replace removes every occurrence of basePath, not just a leading one. For
					// example, with basePath "/dav/docs", "/dav/docs/sub/a.txt" gives
					// "/sub/a.txt", which is then appended to baseUrl2 after a slash.
					String subpath = decodedPath.replace(basePath, "");
					String baseName = StringUtil.getBaseName(decodedPath);
					decodedPath = EncodingUtils.encodeString(decodedPath, "utf-8", EncodingUtils.SAFE_CHARS, false);
					progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_downloading)+":"+baseName);
					String targetPath = baseUrl2+"/"+subpath;
					// A target that resolves outside baseUrl2, for example through "..", is
					// skipped. onError then moves on to the next file unless the run was
					// cancelled.
					if (!isWithinFolder(baseUrl2, targetPath)) {
						onError(targetPath);
						return;
					}
					String parentPath = StringUtil.getParentPath(targetPath);
					// Creates any missing local parent folders before the download. The result of
					// mkdirs is ignored.
					new File(parentPath).mkdirs();
					task.execute(decodedPath, targetPath);				
				} catch (UnsupportedEncodingException e) {
					// Goes through onProgress, which dismisses the dialog and does not start the
					// remaining files.
					onProgress(0, e.getLocalizedMessage());
				}
			}
		} else if (pendingFileMaps != null) {
			if (pendingFileMaps.size() > 0) {
				HashMap fileMap = (HashMap)pendingFileMaps.get(0);
				pendingFileMaps.remove(0);
				// The map's local path is used exactly as given, and its parent folders are
				// created the same way.
				String path = (String)fileMap.get("fullURL");
				String localFile = (String)fileMap.get("localFile");
				if (task != null) {
					task = null;
				}
				progressDialog.setProgress(0);
				task = new DownloadFileAgent(this, progressHandler);
				task.setHttpClient(getHttpClient());				
				try {
					String decodedPath = StringUtil.urlDecode(path);
					String parentPath = StringUtil.getParentPath(localFile);
					new File(parentPath).mkdirs();
					decodedPath = EncodingUtils.encodeString(decodedPath, "utf-8", EncodingUtils.SAFE_CHARS, false);
					task.execute(decodedPath, localFile);
				} catch (UnsupportedEncodingException e) {
					onProgress(0, e.getLocalizedMessage());
				}
			}
		}
	}



	@Override
	public void onProgress(int statusCode, String statusText) {
		// Dismissing the dialog ends the run: nothing here starts the next queued file.
		progressDialog.dismiss();
		// A null text skips the code table and is reported with a fixed message, whatever the
		// cancelled flag.
		if (statusText != null) {
			if (statusText.length() == 0) {
				switch (statusCode) {
				case HttpStatus.SC_NO_CONTENT:
					statusText = "Successfully renamed resource";
					break;
				case HttpStatus.SC_CREATED:
					statusText = "Successfully renamed resource";
					break;
				case HttpStatus.SC_FORBIDDEN:
					statusText = "The source URI and the destination URI are the same.";
					break;
				case HttpStatus.SC_CONFLICT:
					statusText = "A resource cannot be created at the destination URI until one or more intermediate collections are created.";
					break;
				case HttpStatus.SC_BAD_GATEWAY:
					statusText = "The destination URI is located on a different server, which refuses to accept the resource.";
					break;
				case HttpStatus.SC_PRECONDITION_FAILED:
					statusText = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
					break;
				case HttpStatus.SC_LOCKED:
					statusText = "The destination resource is locked.";
					break;
				}
			}
			if (!cancelled) {
	            listener.onError(commandName, statusCode, statusText);			    
			}
		} else {
            listener.onError(commandName, statusCode, "An unknown error occurred uploading files");			
		}
	}

	/**
	 * lastUrl is the value from the most recent file, or, via onError, an error string or a
	 * skipped target path. It is the only value reported: a queue of three files gives three calls
	 * here but only one onSuccess.
	 */
	public void finishTask(String lastUrl) {
		if (pendingUrls != null && pendingUrls.size() > 0) {
			startNextFile();
		} else if (pendingFileMaps != null && pendingFileMaps.size() > 0) {
			startNextFile();
		} else {
			progressDialog.dismiss();		
			listener.onSuccess(commandName, lastUrl);
		}
	}

	@Override
	public void onResult(Object result) {
		finishTask((String)result);
	}

	@Override
	public void execute(String cmd, DavResult dr) {
		// Other command names are rejected with status 0 without the dialog being shown.
		if (cmd == "kDAVMultiDownloadResourceCommand") {
			commandName = cmd;
			progressDialog.show();
			Object files = dr.getPayload();
			if (files != null) {
				// The type of the first element picks the queue, so the payload must be a
				// non-empty list whose entries all have the same type.
				Object payload = ((ArrayList)files).get(0);
				if (payload instanceof String) {
					pendingUrls = (ArrayList)dr.getPayload();	
				} else {
					pendingFileMaps = (ArrayList)dr.getPayload();
					// startNextFile and finishTask test pendingUrls first, so it must be null for
					// the map queue to run.
					pendingUrls = null;
				}
			} else {
				progressDialog.dismiss();
				listener.onError(cmd, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
				return;
			}
			if (pendingUrls != null || pendingFileMaps != null) {				
				// getOwner is the local download folder, and getContentType is the remote prefix
				// that is stripped from each URL.
				baseUrl2 = dr.getOwner();
				basePath = dr.getContentType();
				startNextFile();			
			}
		} else {
			listener.onError(cmd, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}

	@Override
	public void onError(String errorString) {
		// While not cancelled, a failed or skipped file advances the queue just like a success,
		// passing its error string on as lastUrl.
		if (!cancelled) {
			finishTask(errorString);			
		}
	}
}
