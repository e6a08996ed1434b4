/*
 * Creates a folder, or a file when the response asks for one, through a background
 * CreateDirectoryTask behind a "please wait" dialog, and reports back to a TaskListener. execute()
 * picks the kind of item from the response status and hands the task only the response message.
 * The dialog is dismissed before each report: onResult relays an Integer code as success, and
 * onProgress relays its code and message as an error.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.CreateDirectoryTask;
import net.ixvelix.webdisk.listener.Callback;

/**
 * @class CreateFolderCommand
 * 
 */
public class CreateFolderCommand extends FileCommand implements Callback {
	private ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String sourcePath = "";
	private String commandName = "";

	public CreateFolderCommand(Context context, TaskListener callback) {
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
		// Non-Integer results throw ClassCastException.
		onSuccess((Integer)result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult fileResult) {
		if (commandName == "kFILECreateFolderCommand") {
			// Indicating the command in progress
			this.commandName = commandName;

			// Show progress dialog to user
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();
			
			CreateDirectoryTask task;
			// Built before execute() so setCreateFile() can switch it to file mode; with any
			// status other than 2, such as 0 or 1, it keeps creating a folder. getStatus() must
			// not return null, or intValue() throws.
			task = new CreateDirectoryTask(this);
			// Status 2 asks for a file to be created instead of a folder
			if (fileResult.getStatus().intValue() == 2) {
				task.setCreateFile();
			}
			task.execute(new String[] { fileResult.getMessage() });
		} else {
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
