/*
 * Deletes the item at the response's message path through a background DeleteTask while a "please
 * wait" dialog is shown, then reports to a TaskListener. execute() records the command name before
 * starting so later reports carry it; before that, reports use an empty name. onResult relays an
 * Integer code as success and onProgress relays its code and message as an error, each after
 * dismissing the dialog.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.DeleteTask;
import net.ixvelix.webdisk.listener.Callback;

/**
 * @class DeleteCommand
 * 
 */
public class DeleteCommand extends FileCommand implements Callback {
	private ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String sourcePath = "";
	private String commandName = "";

	public DeleteCommand(Context context, TaskListener callback) {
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
		onSuccess((Integer)result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult response) {
		if (commandName == "kFILEDeleteCommand") {
			this.commandName = commandName;
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();

			// Only the message is passed; the response path plays no part in a delete.
			new DeleteTask(this).execute(new String[] { response.getMessage() });
		} else {
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
