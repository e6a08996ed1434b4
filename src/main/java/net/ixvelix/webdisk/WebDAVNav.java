package net.ixvelix.webdisk;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import net.ixvelix.webdisk.Activities.InfoActivity;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.Activities.ServerEdit;
import net.ixvelix.webdisk.Activities.SettingsEdit;
import net.ixvelix.webdisk.Services.WebDAVServerService;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.SwipeDetector;
import net.ixvelix.webdisk.utils.SwipeDirection;
import net.ixvelix.webdisk.widgets.ServerListAdapter;

/**
 * Main screen: the list of servers. A shortcut's "uuid" extra connects to that server once
 * start-up is done (and the PIN entered); a file handed in by another app (ACTION_VIEW /
 * ACTION_SEND) becomes the root path that RemoteBrowser uploads or LocalBrowser saves.
 */
public class WebDAVNav extends ListActivity {
	final Handler handler = new Handler();
	AppSettings serverManager = null;
	/** Pending site uuid from a home-screen shortcut. */
	String uuid = null;
	/** Start-up finished; the options menu shows only then. */
	boolean licensed = false;
	ProgressDialog progressDialog = null;
	boolean refreshPending = false;
	WebDavClient tracker = null;

	private NotifyReceiver receiver = null;
	private DragSortController dragController = null;
	private SwipeDetector swipeDetector = new SwipeDetector();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		serverManager = AppSettings.getInstance();

		// Dragging only starts from the row handle, and only while reorder mode enables it.
		DragSortListView list = getDragSortListView();
		dragController = new DragSortController(list);
		dragController.setDragHandleId(R.id.drag_handle);
		list.setFloatViewManager(dragController);
		list.setDropListener(new ItemMoveListener(this));
		list.setDragEnabled(false);
		list.setOnTouchListener(swipeDetector);
		registerForContextMenu(list);

		receiver = new NotifyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WebDavConstants.SWIPE_DETECTED_ACTION);
		filter.addAction(WebDavConstants.PIN_SUCCEED_ACTION);
		registerReceiver(receiver, filter);

		// A recreated screen (e.g. rotation) keeps the launch intent, which was handled already.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}

		progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
				getString(R.string.msg_please_wait), true);
		setProgressBarIndeterminateVisibility(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					serverManager.downloadWebAssets();
					handler.post(new ServerChangeTask(WebDAVNav.this));
				} catch (Exception ex) {
					handler.post(new ErrorDialogTask(WebDAVNav.this, ex.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Reads the shortcut uuid and a file handed in by another app.
	 */
	private void handleIntent(Intent intent) {
		uuid = intent.getStringExtra("uuid");
		Uri fileUri = null;
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			fileUri = intent.getData();
		} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
			fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}
		// A content:// stream has no path to read: it is copied into the cache under its display
		// name (its last part only, so the copy stays in the cache), and the copy is handed on as
		// a file:// URI is.
		if (fileUri != null && "content".equals(fileUri.getScheme())) {
			InputStream in = null;
			OutputStream out = null;
			try {
				Cursor c = getContentResolver().query(fileUri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
				c.moveToFirst();
				File copy = new File(getCacheDir(), new File(c.getString(0)).getName());
				c.close();
				in = getContentResolver().openInputStream(fileUri);
				out = new FileOutputStream(copy);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				fileUri = Uri.fromFile(copy);
			} catch (IOException e) {
				e.printStackTrace();
				fileUri = null;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
			}
		}
		if (fileUri != null) {
			serverManager.setRootUri(fileUri);
			serverManager.setPaused(false);
			serverManager.setShowHidden(false);
			if (serverManager.shouldShowOpenWithHelp()) {
				serverManager.incrementOpenWithHelpCount();
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(getString(R.string.title_send_to));
				dlg.setMessage(fileUri.getPath());
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
						new UseFileClickListener(this));
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
						new IgnoreFileClickListener(this));
				dlg.show();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from another app's "open with" job that is done (uploaded, saved or ignored):
		// return to the calling app.
		if (serverManager.getRootPath() != null
				&& (serverManager.isPaused() || serverManager.getShowHidden())) {
			serverManager.setRootUri(null);
			serverManager.setPaused(false);
			finish();
			return;
		}
		WebDAVNavApp.onActivityResumed(this);
		if (licensed) {
			reloadServers();
		}
		if (serverManager.isWebdavOn()) {
			startService(new Intent(this, WebDAVServerService.class));
		} else {
			// Switched off in the settings: a running service stops its server and itself.
			sendBroadcast(new Intent(WebDavConstants.SERVER_ON_CHANGED_ACTION));
		}
	}

	@Override
	protected void onPause() {
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		if (adapter != null && adapter.isReorderMode()) {
			setReorderMode(false);
		}
		WebDAVNavApp.onActivityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	DragSortListView getDragSortListView() {
		return (DragSortListView) getListView();
	}

	/**
	 * Loads the servers on a worker thread; DownloadController then fills the list.
	 */
	void reloadServers() {
		new Thread(new ServerLoaderTask(this, this)).start();
	}

	/**
	 * Sets up the shared WebDavClient for the site (as ServerSelectionListener does) and opens
	 * its root folder.
	 */
	void connectToServer(Site s) {
		serverManager.setCurrentServer(s);
		AppSettings.getInstance().setAuthScheme(null);
		tracker = WebDavClient.recreate();
		tracker.setUserAgent(getString(R.string.version), Build.MODEL);
		tracker.setClientTag(s.getDisplayName());
		tracker.setCredentials2(s.getUsername(), s.getPassword());
		tracker.setDirectoryTreeRecursive(s.isDirTreeSupported());
		Intent intent = new Intent(this, RemoteBrowser.class);
		intent.putExtra("currentFolderName", s.getCommonName());
		intent.putExtra("rootURI", s.getDisplayName());
		startActivity(intent);
	}

	/**
	 * A sideways swipe over a row opens that server; other swipes are list scrolling.
	 */
	void onSwipe(SwipeDirection dir, float x, float y) {
		if (dir != SwipeDirection.LR && dir != SwipeDirection.RL) {
			return;
		}
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		int position = getListView().pointToPosition((int) x, (int) y);
		if (adapter != null && !adapter.isReorderMode() && position != ListView.INVALID_POSITION) {
			connectToServer((Site) adapter.getItem(position));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		if (!adapter.isReorderMode()) {
			connectToServer((Site) adapter.getItem(position));
		}
	}

	/**
	 * In reorder mode the row handles drag and the buttons hide; leaving it stores the order.
	 */
	private void setReorderMode(boolean on) {
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		if (!on) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Site s = (Site) adapter.getItem(i);
				s.setSortOrder(i + 1);
				serverManager.updateServer(s);
			}
		}
		adapter.setReorderMode(on);
		adapter.notifyDataSetChanged();
		getDragSortListView().setDragEnabled(on);
		getListView().setOnTouchListener(on ? dragController : swipeDetector);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(licensed);
		}
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		menu.findItem(R.id.mnuReorder).setChecked(adapter != null && adapter.isReorderMode());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuAddServer:
			// No extras: ServerEdit takes any extras bundle for an update.
			startActivity(new Intent(this, ServerEdit.class));
			return true;
		case R.id.mnuReorder:
			ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
			if (adapter != null) {
				setReorderMode(!adapter.isReorderMode());
			}
			return true;
		case R.id.mnuSettings:
			startActivity(new Intent(this, SettingsEdit.class));
			return true;
		case R.id.mnuInfo:
			startActivity(new Intent(this, InfoActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		ServerListAdapter adapter = (ServerListAdapter) getListAdapter();
		if (adapter != null && !adapter.isReorderMode()) {
			Site s = (Site) adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			menu.setHeaderTitle(s.getCommonName());
			getMenuInflater().inflate(R.menu.server_options, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Site s = (Site) getListAdapter().getItem(info.position);
		switch (item.getItemId()) {
		case R.id.mnuEditServer:
			Intent intent = new Intent(this, ServerEdit.class);
			intent.putExtra("_id", s.getRowId());
			startActivity(intent);
			return true;
		case R.id.mnuDeleteServer:
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(getString(R.string.title_confirmation));
			dlg.setMessage(getString(R.string.msg_sure_delete_resource));
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_delete),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteServer(s);
						}
					});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new UseFileClickListener(this));
			dlg.show();
			return true;
		case R.id.mnuShortcut:
			s.createDesktopShortcut(this);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Removes the server, its home-screen shortcut and its local folder, then reloads the list.
	 */
	void deleteServer(final Site s) {
		serverManager.deleteServer(s);
		s.removeDesktopShortcut(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				s.clearCache();
			}
		}).start();
		reloadServers();
	}
}
