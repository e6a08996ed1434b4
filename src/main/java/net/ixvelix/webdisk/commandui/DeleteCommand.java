/*
 * Deletes one WebDAV resource using a DeleteTask, showing a progress dialog and reporting to an
 * EventSink. The callbacks follow CopyCommand's layout: execute builds a single target URL and
 * starts the task with this object as its Callback. onResult then reports success, and onProgress
 * reports a status through listener.onError. commandName is set only in execute, so the callbacks
 * report an empty name if they run before it.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DeleteTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class DeleteCommand extends DavCommand implements Callback {

	private ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String sourcePath = "";
	private String commandName = "";

	public DeleteCommand(Context context, EventSink listener) {
		this.listener = listener;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	public void onProgress(int statusCode, String statusText) {
		progressDialog.dismiss();
		// Only 204 and 423 get a text. Any other code keeps the empty text, and every status,
		// including 204, is reported through listener.onError.
		if (statusText.length() == 0) {
			switch (statusCode) {
			case HttpStatus.SC_NO_CONTENT:
				statusText = "Successfully deleted resource";
				break;
			case HttpStatus.SC_LOCKED:
				statusText = "The resource is locked!";
				break;
			}
		}
		listener.onError(commandName, statusCode, statusText);		
	}

	public void onDeleted(Integer status) {
		progressDialog.dismiss();
		listener.onSuccess(commandName, status);		
	}

	@Override
	public void onResult(Object result) {
		onDeleted((Integer)result);
	}

	@Override
	public void execute(String cmd, DavResult dr) {
		// Other command names are rejected with status 0 before any dialog is shown.
		if (cmd == "kDAVDeleteResourceCommand") {
			commandName = cmd;
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();
			DeleteTask task = new DeleteTask(this);
			task.setHttpClient(getHttpClient());
			// getOwner is the resource name. Unlike CopyCommand, the folder it is joined to comes
			// from getPath, and an "http://" or "https://" prefix means it is used as is.
			String destination = dr.getOwner();
			if (!destination.startsWith("http://") && !destination.startsWith("https://")) {
				if (dr.getPath().endsWith("/")) {
					destination = dr.getPath() + destination; 
				} else {
					destination = dr.getPath() + "/" + destination;
				}			
			} 
			boolean hitError = false;
			String errorMsg = progressDialog.getContext().getString(R.string.msg_unknown_error);
			try {
				// The target is decoded and then encoded with SAFE_CHARS, so escapes already
				// present are undone before encoding.
				destination = StringUtil.urlDecode(destination);
				destination = EncodingUtils.encodeString(destination, "utf-8", EncodingUtils.SAFE_CHARS, false);
				// Because the task starts inside the try, an exception from either encoding step
				// means no request is sent.
				task.execute(destination);
			} catch (UnsupportedEncodingException e) {
				hitError = true;
				errorMsg = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				hitError = true;
				errorMsg = e.getLocalizedMessage();
			}
			// On failure the dialog shown above is closed and status 0 is reported with the
			// exception message.
			if (hitError) {
				progressDialog.dismiss();
				listener.onError(cmd, 0, errorMsg);
			}
		} else {
			listener.onError(cmd, 0, progressDialog.getContext().getString(
					R.string.msg_unknown_error));
		}
	}

	@Override
	public void onError(String errorString) {
	}
}
