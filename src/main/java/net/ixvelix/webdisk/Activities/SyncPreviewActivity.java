/*
 * Shows the pending changes of a sync run so the user can pick which items to sync before
 * confirming. The changes map ties each category code (remote_new, local_new, remote_changed,
 * local_changed, remote_deleted, local_deleted, conflicts) to a list of FSSyncItem. Every
 * selection is kept on those items through setDirty, toggleCheckState and isMarkedForSync. At
 * level 0, refresh builds a sectioned summary with one row per non-empty category. Tapping a row
 * starts a second instance at level 1 with that code as filterSection, and that instance lists the
 * single items. A RESULT_OK from the child is passed back up so both screens close.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.dialogs.InfoDialog;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSSyncItem;
import net.ixvelix.webdisk.models.ListEntry;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.SyncListener;
import net.ixvelix.webdisk.utils.SyncUtil;
import net.ixvelix.webdisk.widgets.FileListAdapter;
import net.ixvelix.webdisk.widgets.ResultCallback;
import net.ixvelix.webdisk.widgets.SectionedAdapter;
import net.ixvelix.webdisk.widgets.SyncCheckListener;

/**
 * Serves as the checkbox callback (ResultCallback) for summary rows, the selection listener for
 * the item adapter and a SyncListener. Among the SyncListener methods, only onSyncIdle has a body
 * here.
 */
public class SyncPreviewActivity extends ListActivity implements
		SyncCheckListener, ResultCallback, SyncListener {
	/**
	 * Request code for the level-1 child. Its RESULT_OK makes this instance finish with RESULT_OK
	 * too.
	 */
	private static final int REQUEST_FILTER = 3;
	private static final String TAG = "SyncPreviewActivity";
	/**
	 * Maps a category code to an ArrayList of FSSyncItem. It comes from the intent extra "changes"
	 * or, when that is absent, from SyncUtil.getInstance().getChanges() in onCreate.
	 */
	private HashMap changes = null;
	private ListView listView = null;
	private HashMap labels = new HashMap();
	/**
	 * Section titles and, in groups, the ListEntry lists of those sections. Both are kept in the
	 * same order so groups.get(i) belongs to sections.get(i).
	 */
	private ArrayList sections = new ArrayList();
	private ArrayList groups = new ArrayList();
	private SectionedAdapter sectionAdapter;
	/**
	 * 0 shows the category summary, 1 shows the items of filterSection. Set from the intent extra
	 * "level".
	 */
	private int level = 0;
	/**
	 * Category code listed at level 1. At level 0 it is also set on a row click, just before the
	 * child is started.
	 */
	private String filterSection = null;
	SyncUtil syncUtil = null;

	public SyncPreviewActivity() {
		this.syncUtil = SyncUtil.getInstance();
	}

	// Level 0 shows one row per change category, level 1 lists the items of a single category.
	private void refresh() {
		// Both lists are refilled from scratch on every call, so repeated refreshes do not stack
		// sections.
		this.sections.clear();
		this.groups.clear();
		if ((this.level == 0) && (this.changes != null)) {
			int newRemoteCount = 0;
			int newLocalCount = 0;
			int changedRemoteCount = 0;
			int changedLocalCount = 0;
			int deletedRemoteCount = 0;
			int deletedLocalCount = 0;

			// A missing key counts as zero, so that category gets no row and possibly no section.
			if (this.changes.containsKey("remote_new")) {
				newRemoteCount = ((ArrayList) this.changes.get("remote_new"))
						.size();
			}
			if (this.changes.containsKey("local_new")) {
				newLocalCount = ((ArrayList) this.changes.get("local_new"))
						.size();
			}
			if (this.changes.containsKey("remote_changed")) {
				changedRemoteCount = ((ArrayList) this.changes
						.get("remote_changed")).size();
			}
			if (this.changes.containsKey("local_changed")) {
				changedLocalCount = ((ArrayList) this.changes
						.get("local_changed")).size();
			}
			if (this.changes.containsKey("remote_deleted")) {
				deletedRemoteCount = ((ArrayList) this.changes
						.get("remote_deleted")).size();
			}
			if (this.changes.containsKey("local_deleted")) {
				deletedLocalCount = ((ArrayList) this.changes
						.get("local_deleted")).size();
			}

			int conflictedCount = 0;
			if (this.changes.containsKey("conflicts")) {
				conflictedCount = ((ArrayList) this.changes.get("conflicts"))
						.size();
			}
			// Sections are added in a fixed order: new, changed, deleted, conflicts. The groups
			// below are appended under the same conditions and in the same order, so index i in
			// the adapter loop pairs each title with its entries.
			if ((newRemoteCount > 0) || (newLocalCount > 0)) {
				this.sections.add(getString(R.string.title_new_files));
			}
			if ((changedRemoteCount > 0) || (changedLocalCount > 0)) {
				this.sections.add(getString(R.string.title_changed_files));
			}
			if ((deletedRemoteCount > 0) || (deletedLocalCount > 0)) {
				this.sections.add(getString(R.string.title_deleted_files));
			}
			if (conflictedCount > 0) {
				this.sections.add(getString(R.string.title_conflicts));
			}
			ArrayList newGroup = new ArrayList();
			ArrayList changedGroup = new ArrayList();
			ArrayList deletedGroup = new ArrayList();
			ArrayList conflictsGroup = new ArrayList();
			Object listEntry;
			// Each entry's value is the category code, used later as the key into changes. Server
			// categories get the server icon and local ones the phone icon. Example: 4 new server
			// files give a row titled "4 " plus the new-files text, with value remote_new.
			if (newRemoteCount > 0) {
				listEntry = new ListEntry(
						newRemoteCount + " "
								+ getString(R.string.desc_new_files_folder),
						"remote_new");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_server));
				newGroup.add(listEntry);
			}
			if (newLocalCount > 0) {
				listEntry = new ListEntry(
						newLocalCount + " "
								+ getString(R.string.desc_new_files_folder),
						"local_new");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_phone));
				newGroup.add(listEntry);
			}
			if (changedRemoteCount > 0) {
				listEntry = new ListEntry(changedRemoteCount
						+ " "
						+ getString(R.string.desc_changed_files_folder),
						"remote_changed");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_server));
				changedGroup.add(listEntry);
			}
			if (changedLocalCount > 0) {
				listEntry = new ListEntry(changedLocalCount + " "
						+ getString(R.string.desc_changed_files_folder),
						"local_changed");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_phone));
				changedGroup.add(listEntry);
			}
			if (deletedRemoteCount > 0) {
				listEntry = new ListEntry(
						deletedRemoteCount
								+ " "
								+ getString(R.string.desc_deleted_files_folder),
						"remote_deleted");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_server));
				deletedGroup.add(listEntry);
			}
			if (deletedLocalCount > 0) {
				listEntry = new ListEntry(
						deletedLocalCount
								+ " "
								+ getString(R.string.desc_deleted_files_folder),
						"local_deleted");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_phone));
				deletedGroup.add(listEntry);
			}
			if (conflictedCount > 0) {
				listEntry = new ListEntry(
						conflictedCount
								+ " "
								+ getString(R.string.desc_conflicted_files_folder),
						"conflicts");

				((ListEntry) listEntry).setIcon(getResources().getDrawable(
						R.drawable.device_unknown));
				conflictsGroup.add(listEntry);
			}
			if ((newRemoteCount > 0) || (newLocalCount > 0)) {
				this.groups.add(newGroup);
			}
			if ((changedRemoteCount > 0) || (changedLocalCount > 0)) {
				this.groups.add(changedGroup);
			}
			if ((deletedRemoteCount > 0) || (deletedLocalCount > 0)) {
				this.groups.add(deletedGroup);
			}
			if (conflictedCount > 0) {
				this.groups.add(conflictsGroup);
			}
			// i walks groups in step with the titles in sections.
			int i = 0;
			this.sectionAdapter = new SectionedAdapter(this);
			for (String sSection : (ArrayList<String>) this.sections) {
				ArrayList data = new ArrayList();
				List<ListEntry> syncEntries = (List<ListEntry>) this.groups.get(i);
				for (ListEntry hSection : syncEntries) {
					// An entry exists only when its key had a non-zero count above, so this lookup
					// finds a list.
					String sSectionCode = hSection.getValueAsString();
					ArrayList<FSSyncItem> list = (ArrayList<FSSyncItem>) this.changes
							.get(sSectionCode);
					int numChanges = list.size();
					int numChecked = 0;
					double totalSize = 0.0D;
					// Counts the marked items and sums their sizes. Example: 5 items, 3 of them
					// marked at 1000, 2000 and 0 bytes, give numChecked 3 and totalSize 3000.
					for (FSSyncItem syncItem : list) {
						if (syncItem.isMarkedForSync()) {
							numChecked++;
							totalSize += syncItem.getSize();
						}
					}
					HashMap map = new HashMap();
					map.put("title", hSection.getName());
					map.put(
							"image",
							hSection.getIcon());

					map.put("filter", hSection);

					// Starts true for every code except conflicts. For non-conflict rows it is
					// overwritten below.
					map.put(
							"chk_on",
							hSection.getValueAsString().compareTo(
									"conflicts") != 0);

					// Conflict rows get chk_visible 0 and keep chk_on false. Other rows show the
					// box ticked only when every item is marked, so 3 marked of 5 shows it
					// unticked.
					if (sSectionCode.compareTo("conflicts") == 0) {
						map.put("chk_visible", 0);
					} else {
						map.put("chk_visible", 1);
						if (numChanges == numChecked)
							map.put("chk_on", true);
						else {
							map.put("chk_on", false);
						}
					}
					// With totalSize above zero, the subtitle reads "3 selected / " plus
					// StringUtil.formatSize(3000.0). If the marked items total 0 bytes, or none
					// are marked, it is just "3 selected" or "0 selected".
					map.put("subtitle",
							totalSize > 0.0D ? String.format(
									"%d selected / %s", new Object[] {
											Integer.valueOf(numChecked),
											StringUtil
													.formatSize(Double
															.valueOf(totalSize)) })
									: String.format("%d selected",
											new Object[] { Integer
													.valueOf(numChecked) }));

					data.add(map);
				}
				// Keys map by position onto the view ids. chk_on, chk_visible and filter all
				// target the same syncSelected checkbox, and applying them is left to the
				// SyncPreviewViewBinder set below.
				SimpleAdapter adapter = new SimpleAdapter(this, data,
						R.layout.sync_preview_row, new String[] { "image",
								"title", "subtitle", "chk_on",
								"chk_visible", "filter" }, new int[] {
								R.id.syncImage, R.id.syncTitle,
								R.id.syncNumSelected, R.id.syncSelected,
								R.id.syncSelected, R.id.syncSelected });

				SyncPreviewViewBinder viewBinder = new SyncPreviewViewBinder(
						this);
				viewBinder.setItem(this);
				adapter.setViewBinder(viewBinder);

				this.sectionAdapter.addSection(sSection, adapter);
				i++;
			}

			setListAdapter(this.sectionAdapter);
		} else if (this.filterSection != null) {
			// Lists the raw FSSyncItems of the chosen category. selectionListener points the
			// adapter at this activity's onSelectionChanged.
			ArrayList data = (ArrayList) this.changes.get(this.filterSection);
			FileListAdapter adapter = new FileListAdapter(this,
					R.layout.sync_row_selectable, data, AppSettings.getInstance()
							.getDateFormat());

			adapter.selectionListener = this;
			adapter.registerDataSetObserver(new SyncPreviewDataObserver(this, adapter));

			adapter.setThumbnailsEnabled(AppSettings.getInstance()
					.isShowImageThumbs());
			setListAdapter(adapter);
		}
	}

	private void reset() {
	}

	/**
	 * Scans all categories for an item marked for sync. With at least one, it asks for
	 * confirmation; otherwise it shows an error dialog with only an OK button. A null changes map
	 * returns without any dialog.
	 */
	private void confirmSync() {
		if (this.changes == null) {
			return;
		}
		boolean hasSelected = false;
		for (String key : (Set<String>) this.changes.keySet()) {
			for (FSSyncItem item : (ArrayList<FSSyncItem>) this.changes.get(key)) {
				if (item.isMarkedForSync()) {
					hasSelected = true;
					// break leaves only the inner loop, so later categories are still scanned, but
					// the result stays true.
					break;
				}
			}
		}
		if (hasSelected) {

			AlertDialog confirmSyncAlert = new AlertDialog.Builder(this).create();

			confirmSyncAlert.setTitle(getString(R.string.title_confirmation));
			confirmSyncAlert
					.setMessage(getString(R.string.msg_sure_sync));
			confirmSyncAlert.setIcon(android.R.drawable.ic_dialog_alert);
			confirmSyncAlert
					.setButton(AlertDialog.BUTTON_POSITIVE,
							getString(R.string.button_sync),
							new SyncPreviewConfirmListener(this));

			confirmSyncAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.button_cancel),
					new SyncPreviewCancelListener(this));

			confirmSyncAlert.show();
		} else {
			AlertDialog confirmSyncAlert = new AlertDialog.Builder(this).create();

			confirmSyncAlert.setTitle(getString(R.string.title_error));
			confirmSyncAlert
					.setMessage(getString(R.string.msg_no_sync_files_selected));
			confirmSyncAlert.setIcon(android.R.drawable.ic_dialog_alert);
			confirmSyncAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.button_ok),
					new SyncPreviewDismissListener(this));

			confirmSyncAlert.show();
		}
	}

	@Override
	public void onSyncIdle() {
		// -1 equals RESULT_OK, so a caller waiting in startActivityForResult sees success.
		setResult(-1);
		finish();
	}

	@Override
	public void onStatusMessage(String statusMessage) {
	}

	@Override
	public void onResult(Object result, boolean isLongPress) {
		// Expects the clicked CheckBox, with the summary row's ListEntry as its tag. A null tag is
		// ignored.
		CheckBox chk = (CheckBox) result;
		ListEntry tag = (ListEntry) chk.getTag();
		if (tag != null) {
			String sync_code = tag.getValueAsString();
			ArrayList changes = (ArrayList) (this.changes.get(sync_code));
			boolean checked = chk.isChecked();
			// Applies the box state to every item of that category at once. refresh then rebuilds
			// the counts, subtitles and check states.
			for (FSSyncItem item : (ArrayList<FSSyncItem>) changes) {
				item.setDirty(checked);
			}
			refresh();
		}
	}

	@Override
	public void onSyncFinished() {
	}

	@Override
	public void onSyncError(String errorMessage) {
	}

	@Override
	public void onSyncComplete(SyncUtil syncUtil) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Passes the child's success up, so a finished level-1 screen also closes this level-0
		// screen.
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_FILTER)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// info.id is used as the adapter position. The context menu is only inflated at level 1,
		// where the adapter holds FSSyncItems.
		FSSyncItem listItem = (FSSyncItem) getListAdapter().getItem(
				(int) info.id);
		switch (item.getItemId()) {
		case R.id.mnuInfo:
			ArrayList messages = new ArrayList();
			// A server item shows its server URI, then its parent's local path. A local item shows
			// its local path, then its parent's server URI. Without a parent, only one line is
			// shown.
			if (listItem.hasDavUri()) {
				messages.add(listItem.getDavUri());
				if (listItem.parent != null) {
					messages.add(listItem.parent.getLocalPath());
				}

			} else {
				messages.add(listItem.getLocalPath());
				if (listItem.parent != null) {
					messages.add(listItem.parent.getDavUri());
				}
			}
			InfoDialog infoDialog = new InfoDialog(this,
					getString(R.string.title_sync_info), messages);
			infoDialog.show();
		}

		// Returns super's result even after handling mnuInfo.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_preview_screen);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey("changes")) {
				// The level-1 child started from this class receives only level and filterSection,
				// never this map.
				this.changes = (HashMap) extras.get("changes");
			}
			if (extras.containsKey("level")) {
				this.level = ((Integer) extras.get("level")).intValue();
			}

			if (extras.containsKey("filterSection")) {
				this.filterSection = ((String) extras.get("filterSection"));
			}
		}
		// Falls back to the changes held by the SyncUtil singleton. This path is taken by the
		// level-0 screen that SyncViewActivity starts without extras and by every level-1 child.
		if (this.changes == null) {
			this.changes = SyncUtil.getInstance().getChanges();
		}
		this.labels.put("remote_new", "New server files");
		this.labels.put("local_new", "New local files");
		this.labels.put("remote_changed", "Changed server files");
		this.labels.put("local_changed", "Changed local files");
		this.labels.put("remote_deleted", "Deleted server files");
		this.labels.put("local_deleted", "Deleted local files");
		this.labels.put("conflicts", "Conflicts");

		this.listView = ((ListView) findViewById(android.R.id.list));

		// Long-press is registered at both levels, but onCreateContextMenu only adds items at
		// level 1.
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (this.level == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			FSSyncItem listItem = (FSSyncItem) getListAdapter().getItem(
					(int) info.id);

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sync_item_options, menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sync_preview_menu, menu);

		return true;
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		if (this.level == 0) {
			// Summary rows are the HashMaps built in refresh. The filter key holds the ListEntry
			// whose value is the category code.
			HashMap map = (HashMap) getListAdapter().getItem(position);
			ListEntry filter = (ListEntry) map.get("filter");
			this.filterSection = filter.getValueAsString();
			if (this.filterSection != null) {

				// Starts a new instance instead of switching level in place, so Back returns to
				// the summary, and its onResume refresh recomputes the counts.
				Intent intent = new Intent(this, SyncPreviewActivity.class);
				intent.putExtra("level", Integer.valueOf(1));
				intent.putExtra("filterSection", this.filterSection);
				startActivityForResult(intent, REQUEST_FILTER);
			}
		} else {
			FileListAdapter adapter = (FileListAdapter) getListAdapter();

			FSSyncItem item = (FSSyncItem) adapter.getItem(position);

			// Toggles only this item. notifyDataSetChanged redraws the rows.
			item.toggleCheckState();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;

		switch (item.getItemId()) {
		case R.id.mnuSyncNow:
			confirmSync();
			rc = true;
			break;
		case android.R.id.home:
			// Returns to the main screen, clearing the activities above it.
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

		// Rebuilds the list on every return to this screen.
		refresh();
	}

	/**
	 * Treats base as a directory: a match is path equal to base, or path starting with base plus
	 * "/". Example: base /a/b matches /a/b and /a/b/c but not /a/bc. A base already ending in "/"
	 * is used as is.
	 */
	private static boolean isSameOrUnder(String path, String base) {
		if (path.equals(base)) {
			return true;
		}
		String prefix = base.endsWith("/") ? base : base + "/";
		return path.startsWith(prefix);
	}

	// Applies the toggled item's check state to every item underneath its path.
	@Override
	public void onSelectionChanged(FSSyncItem syncItem, boolean reset) {
		// Only acts on an item list, never on the summary.
		if ((this.level == 1) && (this.filterSection != null)) {
			FileListAdapter adapter = (FileListAdapter) getListAdapter();
			adapter.setBinding(true);
			ArrayList<FSSyncItem> list = (ArrayList) this.changes
					.get(this.filterSection);

			// Copies the toggled item's new state to itself and to everything under its server
			// URI, or under its local path if it has no server URI. Example: unticking /docs also
			// unticks /docs/x.txt in the same category.
			boolean checked = syncItem.isMarkedForSync();
			if (syncItem.hasDavUri()) {
				String davUri = syncItem.getDavUri();
				for (FSSyncItem item : list) {
					String davUri2 = item.getDavUri();
					if (isSameOrUnder(davUri2, davUri)) {
						item.setDirty(checked);
					}
				}
			} else {
				String installUri = syncItem.getLocalPath();
				for (FSSyncItem item : list) {
					String installUri2 = item.getLocalPath();
					if (isSameOrUnder(installUri2, installUri)) {
						item.setDirty(checked);
					}
				}
			}

			// A single notify after the loop redraws every changed row.
			adapter.notifyDataSetChanged();
		}
	}
}
