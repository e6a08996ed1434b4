package net.ixvelix.webdisk.commandui;

import android.content.DialogInterface;

/**
 * Cancel handler for canceling the recursive tree listing
 * 
 */
class TreeCancelListener implements DialogInterface.OnClickListener
{
	final DirectoryTreeCommand owner;
	
	/**
	 * Constructor 
	 */
	TreeCancelListener( DirectoryTreeCommand owner )
	{
		this.owner = owner;
	}
	
	/**
	 * Cancels the running task and dismiss the dialog box.
	 */
	@Override
	public void onClick( DialogInterface dialog, int which) 
	{
		// Nothing happens if no listing task was ever created.
		if ( this.owner.listTask != null )
		{
			// Only the listing now running is cancelled; the pending queue is left as it is.
			this.owner.cancelled = true;
			this.owner.listTask.cancel( true );			
			
	    	// Dismiss our modal dialog box
			if ( this.owner.progressDialog != null )
			{
				this.owner.progressDialog.dismiss();
			}			
		}
	}
}
