/*
 * Downloads one remote file to a local path with DownloadFileAgent, behind a horizontal progress
 * dialog with a Cancel button built from a MoveCancelListener. The three accepted command names
 * run the same download and differ only in the name passed back to the listener. getPath gives the
 * remote URL and getOwner the local target. A result goes through onResult to finishDownload,
 * which reports success. onProgress reports failures unless cancelled is set, and onError reports
 * failures with status 400.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DownloadFileAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class SingleDownloader extends DavCommand implements Callback {

	/**
	 * Package-visible so that SingleDownloadProgressHandler can update the bar and message.
	 */
	ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String sourcePath = "";
	private String commandName = "";
	private Handler progressHandler = null;
	/**
	 * Set in execute, and read by onError for the agent's exception.
	 */
	DownloadFileAgent task = null;
	boolean cancelled=false;
	
	public SingleDownloader(Context context, EventSink listener) {
		this.listener = listener;
		progressHandler = new SingleDownloadProgressHandler(this);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressDialog.setMessage(context.getString(R.string.msg_downloading));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new MoveCancelListener(this));
	}

	@Override
	public void onProgress(int statusCode, String statusText) {
		progressDialog.dismiss();
		// An empty text is replaced with a generic failure message. Any other text is passed
		// through unchanged.
		if (statusText.length() == 0) {
			statusText = "Download failure";
		}
		if (!cancelled) {
		    listener.onError(commandName, statusCode, statusText);
		}
	}

	@Override
	public void onResult(Object result) {
		finishDownload((String)result);
	}

	@Override
	public void execute(String cmd, DavResult dr) {
		// Any other name is rejected with status 0 without showing the dialog.
		if ((cmd == "kDAVDownloadResourceCommand") || 
				(cmd == "kDAVDownloadAndEmailResourceCommand") || 
				(cmd == "kDAVDownloadAndSendResourceCommand")) {
			commandName = cmd;
			// The name from the raw path is shown, before the path is decoded and encoded.
			String fileName = StringUtil.getFileNameFromUrlString(dr.getPath());
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_downloading)+"\n"+fileName);
			progressDialog.show();
			String errorMessage = progressDialog.getContext().getString(R.string.msg_unknown_error);
			boolean hitError = false;
			try {
				// The path is decoded and then encoded with SAFE_CHARS, so escapes already present
				// are undone first.
				String path = StringUtil.urlDecode(dr.getPath());
				path = EncodingUtils.encodeString(path, "utf-8", EncodingUtils.SAFE_CHARS, false);
				// The agent is created after the encoding steps, so an encoding failure leaves
				// task unchanged and no download starts.
				task = new DownloadFileAgent(this, progressHandler);
				task.setHttpClient(getHttpClient());
				task.execute(path, dr.getOwner());
			} catch (UnsupportedEncodingException e) {
				hitError = true;
				errorMessage = e.getLocalizedMessage();	
			} catch (IllegalArgumentException e) {
				hitError = true;
				errorMessage = e.getLocalizedMessage();	
			}
			// On failure the dialog is dismissed and status 0 is reported with the exception
			// message.
			if (hitError) {
				progressDialog.dismiss();
				listener.onError(cmd, 0, errorMessage);
			}
		} else {
			listener.onError(cmd, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}		
	}	

	@Override
	public void onError(String errorString) {
	    // Always reports status 400 and ignores errorString. When task is set, the agent is
	    // expected to hold an exception to take the message from.
	    if (listener != null) {
	        if (task != null) {
	            listener.onError(commandName, HttpStatus.SC_BAD_REQUEST, task.getException().getLocalizedMessage());
	        } else {
	            listener.onError(commandName, HttpStatus.SC_BAD_REQUEST, "An unknown error occurred!");	            
	        }
	    }
	}

	/**
	 * Closes the dialog and passes the agent's String result on to the listener as the success
	 * value.
	 */
	public void finishDownload(String result) {
	    if (progressDialog != null) {
	        progressDialog.dismiss();
	    }
	    if (listener != null) {
	        listener.onSuccess(commandName, result);
	    }
	}
}
