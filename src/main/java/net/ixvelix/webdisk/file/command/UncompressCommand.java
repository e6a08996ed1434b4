/*
 * Extracts an archive on an ArchiveExtractTask behind a horizontal progress dialog with a cancel
 * button, and reports the outcome to a TaskListener. The dialog and task fields are
 * package-visible because CancelClickListener cancels the task and ProgressHandler writes progress
 * into the dialog. execute() stores the command name, resets the dialog message and starts a fresh
 * task with the response's message and path plus the handler.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.ArchiveExtractTask;
import net.ixvelix.webdisk.listener.Callback;

/**
 * @class UncompressCommand
 * 
 */
public class UncompressCommand extends FileCommand implements Callback {
	ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String sourcePath = "";
	private String commandName = "";
	/**
	 * ProgressHandler calls Handler's no-argument constructor, so its messages are handled on the
	 * looper of the thread that built this command.
	 */
	private Handler progressHandler = null;
	ArchiveExtractTask task = null;

	public UncompressCommand(Context context, TaskListener callback) {
		this.callback = callback;
		// Horizontal style so extraction progress can be shown
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getString(R.string.msg_please_wait));
		// The dialog cannot be closed with back or outside touches, leaving the cancel button as
		// the way out before the task reports.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// Set an action for cancel button
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel),
				new CancelClickListener(this));

		// Progress handler to handle progress messages
		progressHandler = new ProgressHandler(this);
	}

	@Override
	public void onProgress(int code, String message) {
		progressDialog.dismiss();
		callback.onError(commandName, code, message);
	}

	public void onSuccess(Integer code) {
		progressDialog.dismiss();
		callback.onSuccess(commandName, code);
	}

	@Override
	public void onResult(Object result) {
		onSuccess((Integer) result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult response) {
		if (commandName == "kFILEUncompressCommand") {
			this.commandName = commandName;

			// The message is reset because ProgressHandler replaces it with "Extracted n of m"
			// during an earlier extraction.
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();

			// Each run replaces task, so the cancel button acts on the latest extraction.
			task = new ArchiveExtractTask(this, progressHandler);
			task.execute(new String[] { response.getMessage(), response.getPath() });

		} else {
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
