package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

/**
 * Cancel handler for canceling the running asynchronous
 * upload task.
 * 
 */
class UploadCancelListener implements DialogInterface.OnClickListener 
{
	final FolderUploadCommand owner;

	/**
	 * Constructor 
	 */		
	UploadCancelListener( FolderUploadCommand owner )
	{
		this.owner = owner;
	}
	
	/**
	 * Cancels the running task and dismiss the dialog box.
	 */		
	@Override
	public void onClick( DialogInterface dialog, int which) 
	{
		// uploadNextFile clears fileUploadTask before each item, so while a folder is being
		// created this button does nothing.
		if ( this.owner.fileUploadTask != null )
		{
			// Only the current file is cancelled; entries still in pendingFiles are not removed.
			this.owner.fileUploadTask.cancel( true );			
			this.owner.progressDialog.dismiss();
		}
	}
}
