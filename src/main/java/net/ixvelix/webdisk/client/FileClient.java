package net.ixvelix.webdisk.client;

import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.file.command.CompressCommand;
import net.ixvelix.webdisk.file.command.CopyCommand;
import net.ixvelix.webdisk.file.command.CreateFolderCommand;
import net.ixvelix.webdisk.file.command.DeleteCommand;
import net.ixvelix.webdisk.file.command.DirectoryListCommand;
import net.ixvelix.webdisk.file.command.MoveCommand;
import net.ixvelix.webdisk.file.command.RenameCommand;
import net.ixvelix.webdisk.file.command.UncompressCommand;

/**
 * Runs the local file commands (kFILE...) of file/command. One instance per process.
 */
public class FileClient {

	private static FileClient instance = null;

	private String currentFolder = null;

	public static synchronized FileClient getInstance() {
		if (instance == null) {
			instance = new FileClient();
		}
		return instance;
	}

	/**
	 * Local root folder; a listing of exactly this folder gets no ".." entry.
	 */
	public void setCurrentFolder(String localRoot) {
		this.currentFolder = localRoot;
	}

	/**
	 * Picks the command class by name and runs it. Must be called on the UI thread.
	 */
	public void executeCommand(String command, Object params, Context context, TaskListener listener) {
		FileCommand cmd = null;
		if ("kFILEDirectoryListCommand".equals(command)) {
			cmd = new DirectoryListCommand(context, listener);
		} else if ("kFILEDeleteCommand".equals(command)) {
			cmd = new DeleteCommand(context, listener);
		} else if ("kFILERenameCommand".equals(command)) {
			cmd = new RenameCommand(context, listener);
		} else if ("kFILECopyCommand".equals(command)) {
			cmd = new CopyCommand(context, listener);
		} else if ("kFILEMoveCommand".equals(command)) {
			cmd = new MoveCommand(context, listener);
		} else if ("kFILECreateFolderCommand".equals(command)) {
			cmd = new CreateFolderCommand(context, listener);
		} else if ("kFILECompressCommand".equals(command)) {
			cmd = new CompressCommand(context, listener);
		} else if ("kFILEUncompressCommand".equals(command)) {
			cmd = new UncompressCommand(context, listener);
		}

		if (cmd == null) {
			listener.onError(command, 0, context.getString(R.string.msg_unknown_error));
			return;
		}
		cmd.setBaseUrl(currentFolder);
		// The commands compare the name with ==, so hand over the interned string.
		cmd.execute(command.intern(), (FileResult) params);
	}
}
