/*
 * Runnable that creates and shows a please-wait progress dialog for the generic viewer. It stores
 * the dialog in activity.progressDialog so GenericDismissProgressTask can close it later.
 */
package net.ixvelix.webdisk.Activities;

import android.app.ProgressDialog;

import net.ixvelix.webdisk.R;

class GenericShowProgressTask implements Runnable {

	final GenericViewActivity activity;
	
	GenericShowProgressTask(GenericViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.progressDialog = new ProgressDialog (activity);
		activity.progressDialog.setMessage(activity.progressDialog.getContext().getString(R.string.msg_please_wait));
		activity.progressDialog.show();
	}	
}
