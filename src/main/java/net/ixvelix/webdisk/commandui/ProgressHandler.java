package net.ixvelix.webdisk.commandui;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler that shows progress on the owner's dialog
 * 
 */
class ProgressHandler extends Handler 
{
	/**
	 * The handler reads the owner's progressDialog field directly.
	 */
	final CreateFolderCommand owner;
		
	/**
	 * Constructor 
	 */	
	ProgressHandler( CreateFolderCommand owner )
	{
		this.owner = owner;
	}
	
	/**
	 * Handle the message
	 */	
	@Override
	public void handleMessage( Message msg )
	{
		// arg1 carries the progress value, which goes to the dialog as is.
		int progress = msg.arg1;
		
		this.owner.progressDialog.setProgress( progress );
		
	}
}
