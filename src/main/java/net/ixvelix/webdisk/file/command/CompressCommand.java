/*
 * Runs the compress command as a background task behind a "please wait" dialog and reports the
 * outcome to a TaskListener under the stored command name. execute() records the name, shows the
 * dialog and starts an UnzipTask with the response's message and path; until then reports carry an
 * empty name. onResult passes an Integer code on as success, and onProgress passes its code and
 * message to the listener's onError, each after dismissing the dialog.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.UnzipTask;
import net.ixvelix.webdisk.listener.Callback;

/**
 * @class CompressCommand
 * 
 */
public class CompressCommand extends FileCommand implements Callback {
	private ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String sourcePath = "";
	private String commandName = "";

	public CompressCommand(Context context, TaskListener callback) {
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
		// The result has to be an Integer; any other object throws ClassCastException here.
		onSuccess((Integer)result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult response) {
		if (commandName == "kFILECompressCommand") {
			this.commandName = commandName;

			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();

			new UnzipTask(this).execute(new String[] { response.getMessage(), response.getPath() });
		} else {
			// Any other command name leaves the dialog hidden and is reported as an unknown error
			// with code 0.
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
