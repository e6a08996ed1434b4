package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler called during upload to show progress.  Sets the progress
 * bar on the dialog.
 * 
 */
class UploadProgressHandler extends Handler 
{
	final FolderUploadCommand owner;
	
	/**
	 * Constructor 
	 */		
	UploadProgressHandler( FolderUploadCommand owner )
	{
		this.owner = owner;
	}
	
	/**
	 * Updates the dialog box progress
	 */		
	@Override
	public void handleMessage( Message msg )
	{
		// arg1 carries the upload progress for the horizontal bar. uploadNextFile resets the bar
		// to 0 between files.
		int progress = msg.arg1;
		
		this.owner.progressDialog.setProgress( progress );
		
	}
}
