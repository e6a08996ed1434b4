/*
 * Dialog button handler that closes the sync view, reporting RESULT_OK to the activity that
 * started it before finishing.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.content.DialogInterface;

class SyncViewCloseListener implements DialogInterface.OnClickListener {

	final SyncViewActivity activity;
	
	SyncViewCloseListener (SyncViewActivity activity)
	{
		this.activity = activity;
	}

	/// users taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();		
	}

}
