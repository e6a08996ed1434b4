/*
 * Copies one WebDAV resource to a new location using a MoveTask, showing a progress dialog and
 * reporting the outcome to an EventSink. execute checks the command name, builds the source and
 * destination URLs and starts the task, which is given this object as its Callback. onResult
 * passes the returned status to listener.onSuccess, and onProgress passes a status and text to
 * listener.onError. Both callbacks report commandName, which only execute sets, so execute has to
 * run before either one.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.MoveTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class CopyCommand extends DavCommand implements Callback {

	/**
	 * Built in the constructor. Its context also supplies every string resource used here, so it
	 * is never null after construction.
	 */
	private ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String sourcePath = "";
	/**
	 * Holds the accepted command name and is the name passed back by both callbacks. It stays
	 * empty until execute accepts a command.
	 */
	private String commandName = "";

	public CopyCommand(Context context, EventSink listener) {
		this.listener = listener;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	public void onProgress(int statusCode, String statusText) {
		progressDialog.dismiss();
		// Only an empty text is replaced, and codes missing from the switch keep the empty text. A
		// 204 or 201 status still goes to listener.onError, with a success text.
		if (statusText.length() == 0) {
			switch (statusCode) {
			case HttpStatus.SC_NO_CONTENT:
				statusText = "Successfully copied resource";
				break;
			case HttpStatus.SC_CREATED:
				statusText = "Successfully copied resource";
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
			case HttpStatus.SC_INSUFFICIENT_STORAGE:
				statusText = "The destination resource does not have sufficient storage space.";
				break;
			case HttpStatus.SC_LOCKED:
				statusText = "The destination resource is locked.";
				break;
			}
		}
		listener.onError(commandName, statusCode, statusText);		
	}

	/**
	 * The status comes from onResult, which casts the task's result to Integer. A result of any
	 * other type throws ClassCastException.
	 */
	public void onCopied(Integer statusCode) {
		progressDialog.dismiss();
		listener.onSuccess(commandName, statusCode);		
	}

	@Override
	public void onResult(Object result) {
		onCopied((Integer)result);
	}

	@Override
	public void execute(String cmd, DavResult dr) {
		// Any other command name goes to the else branch, which reports status 0 without showing
		// the dialog or starting a task.
		if (cmd == "kDAVCopyResourceCommand") {
			commandName = cmd;
			// Set before show() so that the dialog opens with the wait text.
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();
			MoveTask task = new MoveTask(this);
			task.setHttpClient(getHttpClient());
			// getOwner is the destination name. A name not starting with "http://" or "https://" is
			// joined to getContentType with one slash, for example "dav/docs" and "a.txt" give
			// "dav/docs/a.txt".
			String destination = dr.getOwner();
			if (!destination.startsWith("http://") && !destination.startsWith("https://")) {
				if (dr.getContentType().endsWith("/")) {
					destination = dr.getContentType() + destination; 
				} else {
					destination = dr.getContentType() + "/" + destination;
				}
			} 			
			String source = dr.getPath();
			String errorMsg = progressDialog.getContext().getString(R.string.msg_unknown_error);
			boolean hitError = false;
			try {
				// The path is URL-decoded before encodeString runs, so escapes already in getPath
				// are undone first. The source uses SAFE_CHARS, while the destination below uses
				// UNSAFE_CHARS.
				source = EncodingUtils.encodeString(StringUtil.urlDecode(source), "utf-8", EncodingUtils.SAFE_CHARS, false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// Setting hitError blocks the task at the check further down. The destination is
				// still decoded and encoded.
				hitError = true;
				errorMsg = e.getLocalizedMessage();
			}
			try {
				destination = StringUtil.urlDecode(destination);
				destination = EncodingUtils.encodeString(destination, "utf-8", EncodingUtils.UNSAFE_CHARS, false);
				sourcePath = dr.getPath();
				if (!hitError) {
					// The task starts only when the source encoded without an
					// IllegalArgumentException. If the destination fails to encode, the exception
					// is thrown before this line, so the task does not start.
					task.execute(source, destination);
				}
			} catch (UnsupportedEncodingException e) {
				hitError = true;
				errorMsg = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				hitError = true;
				errorMsg = e.getLocalizedMessage();
			}
			// Every error path ends here. The dialog shown earlier is dismissed and status 0 is
			// reported with the exception text, or with the unknown-error string if that text was
			// never replaced.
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
