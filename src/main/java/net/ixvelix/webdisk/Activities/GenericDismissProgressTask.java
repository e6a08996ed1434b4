/*
 * Runnable that closes the generic viewer's progress dialog if one is open and clears the field,
 * so running it twice is harmless.
 */
package net.ixvelix.webdisk.Activities;

class GenericDismissProgressTask implements Runnable {

	final GenericViewActivity activity;
	
	GenericDismissProgressTask(GenericViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		if (activity.progressDialog != null)
		{
			activity.progressDialog.dismiss();
			// Clearing the reference lets the null check skip later runs until
			// GenericShowProgressTask creates a new dialog.
			activity.progressDialog = null;
		}
	}	
}
