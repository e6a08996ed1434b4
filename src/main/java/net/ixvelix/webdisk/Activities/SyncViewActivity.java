/*
 * Lists the saved sync definitions and starts a sync run when the adapter reports a click on one.
 * updateList reloads the definitions from AppSettings on every resume. It swaps between a
 * SyncListAdapter and a placeholder row with an add button. Row clicks and the context menu open
 * SyncEditActivity or confirm a deletion. When a run completes with changes, SyncPreviewActivity
 * starts without extras, so it takes its changes from SyncUtil.getInstance(). A RESULT_OK from an
 * edit or from the preview makes this screen finish with RESULT_OK too.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Sync;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.SyncListener;
import net.ixvelix.webdisk.utils.SyncUtil;
import net.ixvelix.webdisk.widgets.SyncItemListener;
import net.ixvelix.webdisk.widgets.SyncListAdapter;

public class SyncViewActivity extends ListActivity implements SyncItemListener,
		SyncListener {
	public static final String TAG = "SyncViewActivity";
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_PREVIEW = 2;
	AppSettings syncManager = null;
	/**
	 * Snapshot of AppSettings.getSyncs(), filled in updateList. onResume calls updateList before
	 * any click or menu can arrive.
	 */
	private ArrayList syncs = null;
	private SyncUtil syncUtil = null;
	/**
	 * Footer holding the add button, present only while the list is empty.
	 */
	private LinearLayout footerView = null;

	final void updateList() {
		this.syncs = AppSettings.getInstance().getSyncs();

		// With entries, any footer left from an earlier empty state is removed before the real
		// adapter is set.
		if (this.syncs.size() > 0) {
			if (this.footerView != null) {
				getListView().removeFooterView(this.footerView);
				this.footerView = null;
			}
			SyncListAdapter adapter = new SyncListAdapter(this,
					R.layout.sync_row, this.syncs);

			adapter.setSyncClickListener(this);
			setListAdapter(adapter);
		} else {
			// With no entries, offer an "add" button below the placeholder row.
			if (this.footerView == null) {
				this.footerView = new LinearLayout(this);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 17 is CENTER. The null
				// check above keeps repeated resumes from adding a second footer.
				this.footerView.setLayoutParams(new AbsListView.LayoutParams(
						-1, -2));
				this.footerView.setGravity(17);

				Button button = new Button(this);
				button.setLayoutParams(new AbsListView.LayoutParams(
						-2, -2));
				button.setGravity(17);
				button.setText(R.string.button_add_entry);
				button.setOnClickListener(new SyncViewAddClickListener(this));

				this.footerView.addView(button);

				// Added as not selectable, so only the button reacts to taps.
				getListView().addFooterView(this.footerView, null, false);
			}
			// The single placeholder row is not a Sync. That is why the click and context-menu
			// handlers check syncs.size() before casting.
			setListAdapter(new ArrayAdapter(this,
					R.layout.empty_sync_row,
					R.id.row_text,
					new String[] { getString(R.string.msg_no_sync_entries_add_now) }));
		}
	}

	@Override
	public void onSyncIdle() {
		setResult(-1);
		finish();
	}

	@Override
	public void onStatusMessage(String statusMessage) {
	}

	@Override
	public void onSyncClick(Sync sync) {
		if (this.syncs.size() > 0) {
			// Each click creates a fresh SyncUtil and passes this activity as the listener for the
			// sync callbacks below.
			this.syncUtil = SyncUtil.newInstance();
			this.syncUtil.startSync(this, sync, this);
		}
	}

	@Override
	public void onSyncComplete(SyncUtil syncUtil) {
		Log2.log(TAG, "syncFinished");
		// With changes, the preview screen opens for selection; otherwise a dialog reports that
		// there is nothing to sync.
		if (syncUtil.hasChanges()) {
			Intent intent = new Intent(this, SyncPreviewActivity.class);
			startActivityForResult(intent, REQUEST_PREVIEW);
		} else {
			AlertDialog syncFinishedAlert = new AlertDialog.Builder(this)
					.create();

			syncFinishedAlert.setTitle(getString(R.string.title_confirmation));
			syncFinishedAlert.setMessage(getString(R.string.msg_no_sync_changes));
			syncFinishedAlert.setIcon(android.R.drawable.ic_dialog_alert);
			syncFinishedAlert.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.button_ok),
					new SyncViewCloseListener(this));

			syncFinishedAlert.show();
		}
	}

	@Override
	public void onSyncFinished() {
		Log2.log(TAG, "syncCancelled");
	}

	@Override
	public void onSyncError(String errorMessage) {
		AlertDialog changeFileAlert = new AlertDialog.Builder(this).create();
		changeFileAlert.setTitle(getString(R.string.title_error));

		changeFileAlert.setMessage(errorMessage);
		changeFileAlert.setIcon(android.R.drawable.ic_dialog_alert);

		changeFileAlert.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.button_ok),
				new SyncViewDismissListener(this));

		changeFileAlert.show();
	}

	@Override
	public void onRefresh() {
		// Shows a sync-not-supported error whose OK button is wired to SyncViewHomeListener.
		AlertDialog changeFileAlert = new AlertDialog.Builder(this).create();
		changeFileAlert.setTitle(getString(R.string.title_error));

		changeFileAlert
				.setMessage(getString(R.string.msg_sync_not_supported_server));
		changeFileAlert.setIcon(android.R.drawable.ic_dialog_alert);

		changeFileAlert.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.button_ok),
				new SyncViewHomeListener(this));

		changeFileAlert.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Both a saved edit and a confirmed preview close this screen with RESULT_OK (-1).
		if ((resultCode == RESULT_OK)
				&& ((requestCode == REQUEST_EDIT) || (requestCode == REQUEST_PREVIEW))) {
			setResult(-1);
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean rc = false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// A long-press on the placeholder row has no Sync behind it, so it is passed to super.
		if (this.syncs.size() == 0) {
			return super.onContextItemSelected(item);
		}

		// info.id is used as the adapter position.
		Sync listItem = (Sync) getListAdapter().getItem(
				(int) info.id);

		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.syncDelete:
			AlertDialog deleteFileAlert = new AlertDialog.Builder(this).create();

			deleteFileAlert.setTitle(getString(R.string.title_confirmation));
			deleteFileAlert
					.setMessage(getString(R.string.msg_sure_delete_resource));
			deleteFileAlert
					.setIcon(android.R.drawable.ic_dialog_alert);
			// The Sync is handed to SyncViewDeleteListener on the positive button. Nothing is
			// removed in this method itself.
			deleteFileAlert
					.setButton(AlertDialog.BUTTON_POSITIVE,
							getString(R.string.button_delete),
							new SyncViewDeleteListener(this,listItem));

			deleteFileAlert
					.setButton(AlertDialog.BUTTON_NEGATIVE,
							getString(R.string.button_cancel),
							new SyncViewCancelListener(this));

			deleteFileAlert.show();
			rc = true;
			break;
		case R.id.syncEdit:
			intent = new Intent(this, SyncEditActivity.class);
			// The chosen Sync goes in the extra "sync". The add menu item starts the same screen
			// without it.
			intent.putExtra("sync", listItem);
			startActivityForResult(intent, REQUEST_EDIT);
			rc = true;
			break;
		}
		return rc || super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_sync);
		registerForContextMenu(getListView());
		this.syncManager = AppSettings.getInstance();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.title_actions));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_view_entry_options, menu);
		menu.setHeaderIcon(R.drawable.icon);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_view_menu, menu);

		return true;
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		if (this.syncs.size() > 0) {
			Sync listItem = (Sync) getListAdapter().getItem(position);

			Intent intent = new Intent(this, SyncEditActivity.class);
			intent.putExtra("sync", listItem);
			startActivityForResult(intent, REQUEST_EDIT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;

		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.mnuAddSync:
			intent = new Intent(this, SyncEditActivity.class);
			startActivityForResult(intent, REQUEST_EDIT);
			rc = true;
			break;
		case android.R.id.home:
			Intent newIntent1 = new Intent(this, WebDAVNav.class);
			newIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent1);
			rc = true;
			break;
		}

		return rc || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		WebDAVNavApp.onActivityPaused();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
		// Reloads the definitions each time the screen returns, so the list always reflects the
		// current AppSettings.getSyncs().
		updateList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
