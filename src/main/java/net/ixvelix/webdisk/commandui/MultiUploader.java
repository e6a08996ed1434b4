/*
 * Uploads a queue of files one at a time with UploadFileAgent, behind a horizontal progress dialog
 * that has a Cancel button. execute takes the payload as either local path strings or maps whose
 * "localFile" is sent to "fullURL". String entries are uploaded by base name into the folder URL
 * given by getContentType. Each result goes through onResult to finishTask, which starts the next
 * entry, or, once the queue is empty, dismisses the dialog and reports the last status code.
 * onProgress ends the run with an error. UploadCancelListener2 and UploadProgressHandler2 use
 * progressDialog and task directly.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.UploadFileAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class MultiUploader extends DavCommand implements Callback {

	/**
	 * Package-visible so that UploadCancelListener2 can dismiss it and UploadProgressHandler2 can
	 * update it.
	 */
	ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String sourcePath = "";
	private String commandName = "";

	private Handler progressHandler = null;
	UploadFileAgent task = null;
	/**
	 * Only one queue is driven. pendingUrls is checked first, and each startNextFile call removes
	 * the head entry.
	 */
	private ArrayList pendingUrls = null;
	private ArrayList pendingFileMaps = null;
	private int count = 0;
	/**
	 * Destination folder URL, set from getContentType in execute. Base names from the string queue
	 * are appended to it.
	 */
	private String baseUrl3 = null;
	/**
	 * Kept so that onProgress can load the message for a null status text.
	 */
	private Context context = null;
	
	public MultiUploader(Context context, EventSink listener) {
		this.listener = listener;
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressDialog.setMessage(context.getString(R.string.msg_uploading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new UploadCancelListener2(this));
		progressHandler = new UploadProgressHandler2(this);
	}

	/**
	 * Starts the head entry of the active queue, if there is one, with a fresh agent and the bar
	 * reset to 0. An empty queue does nothing.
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
				task = new UploadFileAgent(this, progressHandler);
				task.setHttpClient(getHttpClient());		
				// The base name is taken from the untrimmed path, before the trailing slash is
				// removed below.
				String baseName = StringUtil.getBaseName(path);
				progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_uploading)+"\n"+baseName);
				// The destination is the base name alone. A value starting with "http://" or
				// "https://" is used as is. Otherwise it is joined to baseUrl3 with exactly one
				// slash, for example ".../dir" and "a.txt" give ".../dir/a.txt".
				String destination = baseName;
				if (!destination.startsWith("http://") && !destination.startsWith("https://")) {
					if (baseUrl3.endsWith("/")) {
						destination = baseUrl3 + destination;
					} else {
						destination = baseUrl3 + "/" + destination;
					}		
				} 
				String source = path;
				// A trailing slash is dropped from the source, for example "/sdcard/dir/" becomes
				// "/sdcard/dir".
				if (path.endsWith("/")) {
					int startPos = 0;
					int endPos = path.length() - 1;
					source = path.substring(startPos, endPos);
				}
				try {
					// The destination is decoded and then encoded with SAFE_CHARS, so escapes
					// already in it are undone first.
					destination = StringUtil.urlDecode(destination);
					destination = EncodingUtils.encodeString(destination, "utf-8", EncodingUtils.SAFE_CHARS, false);
					sourcePath = path;
					task.execute(source, destination);				
				} catch (UnsupportedEncodingException e) {
					// Encoding failures go through onProgress, which dismisses the dialog and
					// stops the remaining uploads.
					onProgress(0, e.getLocalizedMessage());
				} catch (IllegalArgumentException e) {
					onProgress(0, e.getLocalizedMessage());
				}
			}
		} else if (pendingFileMaps != null) {
			if (pendingFileMaps.size() > 0) {
				HashMap fileMap = (HashMap)pendingFileMaps.get(0);
				pendingFileMaps.remove(0);
				String path = (String)fileMap.get("fullURL");
				String localFile = (String)fileMap.get("localFile");
				if (task != null) {
					task = null;
				}
				progressDialog.setProgress(0);
				task = new UploadFileAgent(this, progressHandler);
				task.setHttpClient(getHttpClient());				
				try {
					// In map mode, fullURL is the complete destination, with no base folder
					// joined, and localFile is sent as given.
					String destination = StringUtil.urlDecode(path);
					destination = EncodingUtils.encodeString(destination, "utf-8", EncodingUtils.SAFE_CHARS, false);
					task.execute(localFile, destination);
				} catch (UnsupportedEncodingException e) {
					onProgress(0, e.getLocalizedMessage());
				} catch (IllegalArgumentException e) {
					onProgress(0, e.getLocalizedMessage());
				}
			}
		}
	}	

	@Override
	public void onProgress(int statusCode, String statusText) {
		// The dialog is dismissed and no further file is started, so any error ends the batch.
		progressDialog.dismiss();
		if (statusText != null) {
			if (statusText.length() == 0) {
				switch (statusCode) {
				case HttpStatus.SC_NO_CONTENT:
					statusText = "Successfully uploaded file";
					break;
				case HttpStatus.SC_CREATED:
					statusText = "Successfully uploaded file";
					break;
				case HttpStatus.SC_FORBIDDEN:
					statusText = "The source and the destination are the same.";
					break;
				case HttpStatus.SC_CONFLICT:
					statusText = "A file cannot be created at the destination until one or more intermediate folders are created.";
					break;
				case HttpStatus.SC_BAD_GATEWAY:
					statusText = "The destination is located on a different server, which refuses to accept the resource.";
					break;
				case HttpStatus.SC_PRECONDITION_FAILED:
					statusText = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
					break;
				case HttpStatus.SC_LOCKED:
					statusText = "The destination resource is locked.";
					break;
				}
			}
			listener.onError(commandName, statusCode, statusText);			    
		} else {
            // A null text is replaced with a string resource, which is why the constructor stores
            // context.
            statusText = context.getString(R.string.msg_error_unknown_upload_file);
            listener.onError(commandName, statusCode, statusText);			
		}
	}

	/**
	 * code is the status of the last finished upload. Earlier codes are not kept, and onSuccess
	 * fires once, only after the queue is empty.
	 */
	public void finishTask(Integer code) {
		if (pendingUrls != null && pendingUrls.size() > 0) {
			startNextFile();
		} else if (pendingFileMaps != null && pendingFileMaps.size() > 0) {
			startNextFile();
		} else {
			progressDialog.dismiss();
			listener.onSuccess(commandName, code);
		}
	}

	@Override
	public void onResult(Object result) {
		finishTask((Integer)result);
	}

	@Override
	public void execute(String cmd, DavResult dr) {
		if (cmd == "kDAVMultiUploadResourceCommand") {
			commandName = cmd;
			progressDialog.show();
			Object files = dr.getPayload();
			// With a null payload neither queue is set, so no upload starts and nothing is
			// reported.
			if (files != null) {
				Object payload = ((ArrayList)files).get(0);
				// The type of the first element decides the queue, so the payload must be a
				// non-empty list with entries of the same type.
				if (payload instanceof String) {
					pendingUrls = (ArrayList)dr.getPayload();
				} else {
					pendingFileMaps = (ArrayList)dr.getPayload();
					// Cleared because startNextFile checks pendingUrls before pendingFileMaps.
					pendingUrls = null;
				}
			}
			if (pendingUrls != null || pendingFileMaps != null) {				
				baseUrl3 = dr.getContentType();
				startNextFile();			
			}
		} else {
			listener.onError(cmd, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}

	@Override
	public void onError(String errorString) {
	}
}
