package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

class DOCViewNoOpListener implements DialogInterface.OnClickListener {
	final DOCViewActivity activity;
	DOCViewNoOpListener(DOCViewActivity activity) {
		this.activity = activity;
	}
	
	/// user taps the button
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
