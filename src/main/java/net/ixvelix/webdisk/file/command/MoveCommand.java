/*
 * Moves an item with a background MoveFileTask while a "please wait" dialog is shown, then reports
 * to a TaskListener. execute() passes the response's message first and its path second to the
 * task, after storing the command name that every later report carries. onResult relays an Integer
 * code as success; onProgress relays its code and message through the listener's onError; both
 * dismiss the dialog first.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.MoveFileTask;
import net.ixvelix.webdisk.listener.Callback;

/**
 * @class MoveCommand
 * 
 */
public class MoveCommand extends FileCommand implements Callback {
	private ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String sourcePath = "";
	private String commandName = "";

	public MoveCommand(Context context, TaskListener callback) {
		this.callback = callback;
		progressDialog = new ProgressDialog(context);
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
		// Anything but an Integer throws ClassCastException.
		onSuccess((Integer) result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult response) {
		if (commandName == "kFILEMoveCommand") {
			// Indicating the command in progress
			this.commandName = commandName;

			// Show progress dialog to user
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();
			new MoveFileTask(this).execute(response.getMessage(), response.getPath());
		} else {
			// Names other than the move command get an unknown-error report with code 0, and no
			// task is started.
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
