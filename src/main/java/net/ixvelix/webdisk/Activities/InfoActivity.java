/*
 * Shows the app's info screen: a version label filled from a string resource, click listeners on a
 * link view and a review button, and an options menu whose acknowledgement item opens
 * AcknowledgeActivity. Pause and resume are reported to WebDAVNavApp, as the other activities here
 * also do.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;

public class InfoActivity extends Activity {
	public static final String packageName = "net.ixvelix.webdisk";
	private static final String TAG = "InfoActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);

		TextView currentVersionLabel = (TextView) findViewById(R.id.build_version);
		// The version text comes from the R.string.version resource, so changing the displayed
		// version means changing that resource.
		currentVersionLabel.setText("Version " + getString(R.string.version));

		TextView appLink = (TextView) findViewById(R.id.appLink);
		appLink.setOnClickListener(new AppLinkClickListener(this, appLink));

		Button leaveReviewButton = (Button) this.findViewById(R.id.reviewAppButton);
		leaveReviewButton.setOnClickListener(new ReviewButtonClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.info_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.mnuAcknowledge:
			Intent intent = new Intent(this, AcknowledgeActivity.class);
			startActivity(intent);
			handled = true;
			break;
		}
		// Only the acknowledgement item is handled here; any other item falls through to the
		// framework's default handling.
		return handled ? handled : super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
	}
}
