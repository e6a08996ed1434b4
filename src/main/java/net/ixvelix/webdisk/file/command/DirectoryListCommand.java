/*
 * Lists a directory through a background ListFilesTask and hands the items to a TaskListener, with
 * a ".." entry first whenever the listed path differs from the base URL. execute() saves the
 * requested path in currentPath so onSuccess can later decide on and build that entry. The "please
 * wait" dialog is shown while listing and dismissed before each report; onProgress reports its
 * code and message as an error.
 */
package net.ixvelix.webdisk.file.command;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.FileCommand;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.task.ListFilesTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * @class DirectoryListCommand
 * 
 *        Execute command to list directory contents on server
 * 
 */
public class DirectoryListCommand extends FileCommand implements Callback {
	private ProgressDialog progressDialog = null;
	private TaskListener callback = null;
	private String currentPath = "";
	private String commandName = "";

	public DirectoryListCommand(Context context, TaskListener callback) {
		this.callback = callback;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	public void onProgress(int code, String message) {
		progressDialog.dismiss();
		callback.onError(commandName, code, message);
	}

	public void onSuccess(ArrayList<FSItem> result) {
		progressDialog.dismiss();

		// If current directory is anything but base, we add a navigation item
		// to allow user to go up
		if (!currentPath.equals(getBaseUrl())) {
			FSItem up = new FSItem();
			up.setName("..");
			// The entry points at the parent of currentPath and is typed as a directory, like the
			// folders in the listing.
			up.setDavUri(StringUtil.getParentFolder(currentPath));
			up.setFileType("NSFileTypeDirectory");
			// Index 0 puts it ahead of the listed items; the task's own list is changed in place
			// before being passed on. When the listed path equals the base URL, the list goes out
			// unchanged.
			result.add(0, up);
		}

		callback.onSuccess(commandName, result);
	}

	@Override
	public void onResult(Object result) {
		// Unchecked cast: a result that is not an ArrayList throws ClassCastException here, while
		// the element types are not checked at this point.
		onSuccess((ArrayList<FSItem>) result);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void execute(String commandName, FileResult fileResult) {

		if (commandName == "kFILEDirectoryListCommand") {
			// Store the command being executed
			this.commandName = commandName;

			progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
			progressDialog.show();
			// Set before the task starts, since onSuccess compares it against getBaseUrl() and
			// derives the parent from it.
			currentPath = fileResult.getMessage();
			new ListFilesTask(this).execute(new String[] { fileResult.getMessage() });
		} else {
			callback.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
