/*
 * Shows one local directory as a list of FSItem rows and acts on those files: it opens them in
 * viewer activities, runs file commands, uploads them and shares them. Each rebuild reads the disk
 * through showDirectory, which refresh, navigation, bookmarks and onResume all call. Rename, copy,
 * create, compress, uncompress and move go to FileClient as a FileResult, with the source path in
 * the message and the destination in the path. Their outcomes return through onSuccess under the
 * same id strings, and the mutating ones trigger one refresh. Checked files stay in selectedItems
 * across refreshes, and its size decides which options menu onPrepareOptionsMenu builds.
 */
package net.ixvelix.webdisk.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.widgets.FileAdapter;
import net.ixvelix.webdisk.dialogs.BookmarkDialog;
import net.ixvelix.webdisk.dialogs.BookmarkListener;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.FileClient;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.ServerInfo;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.ItemCheckListener;
import net.ixvelix.webdisk.views.PasswordDialog;
import net.ixvelix.webdisk.views.PasswordDialogListener;

/**
 * Implements the callback interfaces for the bookmark dialog, file and WebDAV commands, row
 * checkboxes and text-entry dialogs, so all of them report back to this one activity. The
 * unchecked suppression covers the raw HashMap and ArrayList uses below.
 */
@SuppressWarnings("unchecked")
public class LocalBrowser extends ListActivity implements BookmarkListener,
		TaskListener, EventSink, ItemCheckListener,
		PasswordDialogListener {

	/**
	 * Shared AppSettings singleton, assigned in onCreate; it supplies the current server, date
	 * format, storage state and the root path used by the save-file flow.
	 */
	private AppSettings settings = null;
	/**
	 * Folder named by the rootFolder launch extra; it stays null only when the extra is absent,
	 * which onStart checks.
	 */
	private String rootFolder = null;
	/**
	 * Directory now on screen; list clicks, bookmarks and onCreate replace it, and every refresh
	 * re-reads it.
	 */
	private File currentDir;
	private FileAdapter adapter;
	private static final int REQUEST_CHOOSE_FOLDER = 1;
	private static final String TAG = "LocalBrowser";
	/**
	 * WebDAV location from the rootURI extra, used only when the stl extra asks for a remote
	 * listing.
	 */
	String rootUri = null;

	private String currentFolderName = null;

	WebDavClient webDavClient = WebDavClient.getInstance();
	FileClient fileClient = FileClient.getInstance();
	/**
	 * Carries rootFolder as its message once onCreate has run.
	 */
	private FileResult rootResult = new FileResult();

	/**
	 * Maps a folder name to the title shown instead of that name, both in the title bar and in the
	 * adapter; loaded from settings.getServerMap() at the end of onCreate.
	 */
	private HashMap folderTitles = null;
	/**
	 * Selected files keyed by the MD5 hex of their local path, so the same file keeps its mark
	 * when rows are rebuilt. Only Menu items clear it, so selections made in earlier folders are
	 * kept while navigating.
	 */
	Map selectedItems = new HashMap();

	/**
	 * Fetched fresh in beamFile on each call.
	 */
	private NfcAdapter nfcAdapter = null;

	// 0 = by file name, 1 = by file size, 2 = by date
	private int sortMode = 0;
	
	/**
	 * Appends the three sort entries with orders 0, 1 and 2; their ids are matched in
	 * onOptionsItemSelected, which sets sortMode to 0, 1 or 2.
	 */
	private void addSortMenuItems(Menu menu) {

		menu.add(
				Menu.NONE,
				R.id.mnuSortByFilename, 0,
				getString(R.string.menu_sort_by_filename));
		menu.add(
				Menu.NONE,
				R.id.mnuSortByFileSize, 1,
				getString(R.string.menu_sort_by_filesize));
		menu.add(
				Menu.NONE,
				R.id.mnuSortByDate, 2, getString(R.string.menu_sort_by_date)

		);
	}
	

	/**
	 * Rebuilds the list from the files in parent: hidden entries are skipped, folders come first
	 * and files after, a ".." row may be added, and the adapter is replaced. If the settings have
	 * no current server, only the title changes and the old list stays.
	 */
	private void showDirectory(File parent) {
		// listFiles can return null for an unreadable folder; the loop below then throws inside
		// the try, the error toast appears and the list is built from whatever was gathered.
		File[] files = parent.listFiles();
		// Title lookup uses the bare folder name, so a titled folder of the same name anywhere on
		// disk gets the same title.
		if (folderTitles != null && folderTitles.containsKey(parent.getName()))
			setTitle((CharSequence) folderTitles.get(parent.getName()));
		else
			setTitle(parent.getName());

		List<FSItem> dirs = new ArrayList<FSItem>();
		List<FSItem> fils = new ArrayList<FSItem>();
		if (settings.getCurrentServer() != null) {
			// The server's local root; the ".." row is not offered at this folder.
			String webRoot = settings.getCurrentServer().getLocalPath(true);
			try {
				for (File fil : files) {
					// Names starting with a dot are never listed.
					if (fil.getName().startsWith(".") == false) {
						if (fil.isDirectory() == false) {
	
							// Files carry their size as a Double so they can be ordered by size;
							// folders below are built without one.
							FSItem davObj = new FSItem(fil.getName(),
									"NSFileTypeRegular", fil.getAbsolutePath(), new Date(fil.lastModified()), Double.valueOf(fil.length()));
							
							// Same key as onItemChecked and select-all use, so a file already in
							// selectedItems is drawn as checked again.
							String hash = StringUtil.md5Hex(davObj.getLocalPath());
							// Stamps the chosen mode on the item before Collections.sort, which
							// orders the items through their own compareTo.
							davObj.setSortMode(sortMode);
							if (selectedItems.containsKey(hash)) {
								davObj.setDirty(true);
							}
	
							fils.add(davObj);
							
						} else {
							FSItem dirObj = new FSItem(
									fil.getName(),
									"NSFileTypeDirectory",
									fil.getAbsolutePath(),new Date(fil.lastModified() ));
							dirObj.setSortMode(sortMode);
							dirs.add(dirObj);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.title_error), Toast.LENGTH_SHORT).show();
			}
			
			// Each group is sorted on its own and files are appended after folders. For example,
			// with folders b and a and file c, the rows are a, b, c.
			Collections.sort(dirs);
			Collections.sort(fils);
			dirs.addAll(fils);
	
			// A ".." row pointing at the parent path goes first unless the folder is named sdcard
			// in any letter case, is the server's local root, or has no parent.
			if (parent.getName().equalsIgnoreCase("sdcard") == false
					&& parent.getAbsolutePath().equalsIgnoreCase(webRoot) == false
					&& parent.getParent() != null)
				dirs.add(
						0,
						new FSItem(
								"..",
								"NSFileTypeDirectory",
								parent.getParent(), new Date(parent.lastModified()	)));
	
			// fast scrolling only makes sense when sorted by name
			switch (sortMode) {
			case 0:
				this.getListView().setFastScrollEnabled(true);
				break;
				
			default:
				this.getListView().setFastScrollEnabled(false);
				break;
			}
			// A new adapter each time, with folderTitles for display. Registering this activity as
			// its listener routes checkbox changes to onItemChecked.
			adapter = new FileAdapter(this,
					R.layout.file_row_selectable, dirs, settings.getDateFormat(), folderTitles);
			adapter.setThumbnailsEnabled(AppSettings.getInstance().isShowImageThumbs());
			adapter.listener = this;
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void openMap(String file) {
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("url", file);
		startActivity(intent);
	}

	final void refresh() {
		showDirectory(currentDir);
	}

	private void openPlainText(String file) {
		Intent intent = new Intent(this, GenericViewActivity.class);
		intent.putExtra("url", file);
		intent.putExtra("syntax", false);
		intent.putExtra("markdown", false);
		startActivity(intent);
	}

	/**
	 * Gathers the local paths of every image row in the current adapter, in list order, and passes
	 * them to SlideShowActivity. If there are none, an error dialog appears instead. Any exception
	 * is only printed.
	 */
	@SuppressWarnings("serial")
	private void showSlideShow() {

		try {
			ListAdapter adapter =  this.getListView().getAdapter();
			if(adapter != null){
				int cnt = adapter.getCount();
				ArrayList<String> silenceList = new ArrayList<String>();
	
				for(int i = 0; i < cnt; i++){
					FSItem item = (FSItem)adapter.getItem(i);
					if(item != null){
						if(item.isImage()){
							silenceList.add(item.getLocalPath());
						}
					}
				}
				
				if(silenceList != null && silenceList.size() > 0){
					Intent intent = new Intent(this, SlideShowActivity.class);
					intent.putExtra("urls", silenceList);
					startActivity(intent);
	
				}
	
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog dialog = builder.create();
					dialog.setTitle(getString(R.string.title_error));
					dialog.setMessage(getString(R.string.msg_no_images_found));
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),new LocalBrowserCloseListener(this));
					dialog.show();
				}
			}
			
		}
	catch (Exception ex) {
		ex.printStackTrace();
	} 
	}

	private void openMarkdown(String file) {
		Intent intent = new Intent(this, GenericViewActivity.class);
		intent.putExtra("url", file);
		intent.putExtra("syntax", false);
		intent.putExtra("markdown", true);
		startActivity(intent);
	}

	/**
	 * Storage counts as missing when it is neither writable nor read-only. In that case an error
	 * dialog replaces the launch; otherwise WebBrowser receives the directory now shown.
	 */
	private void openWebBrowser() {
		settings.updateStorageState();
		if (settings.isStorageWritable() == false && settings.isStorageReadOnly() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.create();
			dialog.setTitle(getString(R.string.title_error));
			dialog.setMessage(getString(R.string.msg_error_no_storage));
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new LocalBrowserHideListener(this));
			dialog.show();
		} else {
			Intent intent = new Intent(this, WebBrowser.class);
			intent.putExtra("storagePath", currentDir.getAbsolutePath());
			startActivity(intent);
		}
	}

	private void openGenericView(String file) {
		Intent intent = new Intent(this, GenericViewActivity.class);
		intent.putExtra("url", file);
		intent.putExtra("syntax", false);
		startActivity(intent);
	}

	/**
	 * Uses the same storage check as openWebBrowser, but RecordAudioActivity is given the server's
	 * local root rather than currentDir.
	 */
	private void openRecordAudio() {
		settings.updateStorageState();
		if (settings.isStorageWritable() == false && settings.isStorageReadOnly() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.create();
			dialog.setTitle(getString(R.string.title_error));
			dialog.setMessage(getString(R.string.msg_error_no_storage));
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new LocalBrowserNoActionListener(this));
			dialog.show();
		} else {
			String webRoot = settings.getCurrentServer().getLocalPath(true);
			Intent intent = new Intent(this, RecordAudioActivity.class);
			intent.putExtra("rootFolder", webRoot);
			startActivity(intent);
		}
	}

	/**
	 * Only names ending in .txt open with the syntax flag off; every other text file gets it on.
	 */
	private void openCode(String file) {
		Intent intent = new Intent(this, GenericViewActivity.class);
		intent.putExtra("url", file);

		if (file.endsWith(".txt"))
			intent.putExtra("syntax", false);
		else
			intent.putExtra("syntax", true);
		startActivity(intent);
	}

	private void openImage(String file) {
		Intent intent = new Intent(this, GenericViewActivity.class);
		intent.putExtra("url", file);
		intent.putExtra("image", true);
		startActivity(intent);
	}

	private void openDoc(String file) {
		Intent intent = new Intent(this, DOCViewActivity.class);
		intent.putExtra("url", file);
		startActivity(intent);
	}

	private void openEpub(String file) {
		Intent intent = new Intent(this, ePubViewActivity.class);
		intent.putExtra("url", file);
		startActivity(intent);
	}

	@Override
	public void onCancelled() {

	}

	/**
	 * Sends the user to the NFC settings first and then to the Beam settings, whichever is off.
	 * When both are on, it makes the file readable by everyone so the receiving side can read it,
	 * and registers its file URI to be pushed from this activity.
	 */
	@SuppressLint("NewApi")
	public void beamFile(String path) {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter.isEnabled() == false) {
			Toast.makeText(this, "NFC is disabled, please enable NFC.",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		} else if (nfcAdapter.isNdefPushEnabled() == false) {
			Toast.makeText(this,
					"Android Beam is disabled, please enable Android Beam.",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
		} else {
			File fil = new File(path);
			fil.setReadable(true, false);
			nfcAdapter.setBeamPushUris(new Uri[] { Uri.fromFile(fil) }, this);
		}
	}

	/**
	 * The message is cast to String and shown as is, so callers must report a String.
	 */
	@Override
	public void onError(String id, int statusCode, Object message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.title_error));
		dialog.setMessage((String) message);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new LocalBrowserResetListener(this));
		dialog.show();
	}

	/**
	 * Reacts to a finished command by its id string. Commands that change the disk set refresh so
	 * the folder is re-read once at the end. Uploads only toast, because the local files are
	 * unchanged.
	 */
	@Override
	public void onSuccess(String id, Object result) {
		boolean refresh = false;

		// Replaces the list with the returned items, but this adapter gets no folderTitles and no
		// checkbox listener.
		if (id.equals("kFILEDirectoryListCommand")) {
			if (result != null) {
				FileAdapter listAdapter = new FileAdapter(this,
						R.layout.file_row_selectable, (ArrayList) result, settings.getDateFormat());
				listAdapter.setThumbnailsEnabled(AppSettings.getInstance().isShowImageThumbs());	
				
				setListAdapter(listAdapter);
			}
		}
		else if (id.equals("kFILEDeleteCommand")) {
			refresh = true;
			Toast.makeText(this, getString(R.string.resource_deleted),Toast.LENGTH_SHORT).show();
		} 
		else if (id.equals("kFILERenameCommand")) {
			refresh = true;
			Toast.makeText(this, getString(R.string.resource_renamed), Toast.LENGTH_SHORT).show();
		} 
		else if (id.equals("kFILECopyCommand")) {
			refresh = true;
			Toast.makeText(this, getString(R.string.resource_copied), Toast.LENGTH_SHORT).show();
			// The save-file flow in onOptionsItemSelected sets showHidden to true before copying,
			// so a copy finished while a root path is set closes this screen.
			if((AppSettings.getInstance().getRootPath() != null) && AppSettings.getInstance().getShowHidden()){
				finish();
			}
		} 
		else if (id.equals("kDAVUploadResourceCommand")) {
			Toast.makeText(this, getString(R.string.file_uploaded),Toast.LENGTH_SHORT).show();
		} else if(id.equals("kFILECompressCommand")) {
			Toast.makeText(this, getString(R.string.resource_compress),Toast.LENGTH_SHORT).show();
			refresh = true;
		} else if(id.equals("kFILEUncompressCommand")) {
			Toast.makeText(this, getString(R.string.resource_uncompress),Toast.LENGTH_SHORT).show();
			refresh = true;
		} else if(id.equals("kFILEMoveCommand")) {
			Toast.makeText(this, getString(R.string.resource_moved),Toast.LENGTH_SHORT).show();
			refresh = true;
		} 
		else if (id.equals("kFILECreateFolderCommand")) {
			refresh = true;
		} else if (id.equals("kDAVMultiUploadResourceCommand")) {
			Toast.makeText(this, getString(R.string.files_uploaded),Toast.LENGTH_SHORT).show();
		}

		if (refresh)
			refresh();
	}

	/**
	 * Adds or removes the file under its path hash; removing an absent key changes nothing. On API
	 * 11 and later the menu is invalidated so onPrepareOptionsMenu can switch between the single
	 * and multi-selection menus. Earlier versions prepare it each time it opens.
	 */
	@Override
	public void onItemChecked(FSItem item, boolean checked) {

		String hash = StringUtil.md5Hex(item.getLocalPath());

		if (checked) {
			selectedItems.put(hash, item);
		} else {
			if (selectedItems.containsKey(hash))
				selectedItems.remove(hash);
		}

		if (Build.VERSION.SDK_INT >= 11)
			invalidateOptionsMenu();
	}

	@Override
	public void onBookmarkAdded() {

	}

	@Override
	public void onBookmarkSelected(ServerInfo server) {
		// The bookmark's root URI is used directly as a local file path.
		String path = server.getRootUri();
		currentDir = new File(path);
		showDirectory(currentDir);
	}

	/**
	 * PasswordDialog serves as a plain text prompt here. dialogKey picks the action and getResult
	 * holds the list position the dialog was opened for. Nothing happens for the negative button
	 * or an empty entry.
	 */
	@Override
	public void onPasswordEntered(PasswordDialog dialog, Integer btn,
			String value) {

		if (dialog.dialogKey.equals("kFILERenameCommand")) {
			if (btn.intValue() == DialogInterface.BUTTON_POSITIVE) {
				if (value.length() > 0) {
					ListAdapter adapter = this.getListView().getAdapter();
					if (adapter != null) {
						FSItem davObj = (FSItem) adapter.getItem(dialog.getResult());
						if (davObj != null) {
							// The new name stays in the item's own folder. For example, renaming
							// to c.txt an item whose parent is /sdcard/a sends
							// joinPath("/sdcard/a", "c.txt") as the destination. If there is no
							// parent, the server's local root is used.
							String parent = StringUtil.getParentPath(davObj.getLocalPath());
							if (parent == null || parent.length() == 0) {
								parent = settings.getCurrentServer()
										.getLocalPath(true);
							}

							String newName = StringUtil.joinPath(parent, value);
							FileResult result = new FileResult();
							result.setMessage(davObj.getLocalPath());
							result.setPath(newName);
							fileClient.executeCommand("kFILERenameCommand",
									result, this, this);
						}
					}
				}
			}
		}else if (dialog.dialogKey.equals("kFILECopyCommand")) {
			if (btn.intValue() == DialogInterface.BUTTON_POSITIVE) {
				if (value.length() > 0) {
					// A real position means the copy source is that row. The sentinel set by the
					// save-file flow means the source is the dialog's placeholder path.
					if (dialog.getResult() != -1) {
						ListAdapter adapter = this.getListView().getAdapter();
						if (adapter != null) {
							FSItem davObj = (FSItem) adapter.getItem(dialog.getResult());
							if (davObj != null) {

								String parent = StringUtil.getParentPath(davObj.getLocalPath());
								String newName = StringUtil.joinPath(parent, value);

								FileResult result = new FileResult();
								result.setMessage(davObj.getLocalPath());
								result.setPath(newName);
								fileClient.executeCommand("kFILECopyCommand",result, this, this);
							}
						}
					}else{
						String dstPath = dialog.getPlaceholder();
						if(dstPath != null) {
							// The copy lands in the folder now shown, under the entered name.
							String newName = StringUtil.joinPath(currentDir.getAbsolutePath(), value);
							FileResult result = new FileResult();
							result.setMessage(dstPath);
							result.setPath(newName);
							fileClient.executeCommand("kFILECopyCommand",result, this, this);
								
						}
					}
				}
			}
		}else if (dialog.dialogKey.equals("kFILECreateFolderCommand")) {
			if (btn.intValue() == DialogInterface.BUTTON_POSITIVE) {
				if(value.length() > 0) {
					// Both the folder and file prompts send the same command id; only the status
					// value set below tells them apart.
					String newName = StringUtil.joinPath(currentDir.getAbsolutePath(), value);
					FileResult result = new FileResult();
					result.setMessage(newName);
					// 1 = create a directory
					result.setStatus(Integer.valueOf(1));
					fileClient.executeCommand("kFILECreateFolderCommand", result, this, this);
				}
			}
		}else if (dialog.dialogKey.equals("kFILECreateFileCommand")) {
			if (btn.intValue() == DialogInterface.BUTTON_POSITIVE) {
				if (value.length() > 0) {
					String newName = StringUtil.joinPath(currentDir.getAbsolutePath(), value);
					FileResult result = new FileResult();
					result.setMessage(newName);
					// 2 = create a file
					result.setStatus(Integer.valueOf(2));
					fileClient.executeCommand("kFILECreateFolderCommand", result, this, this);
				}
			}
		}
	}

	/**
	 * Runs the context action chosen for the row at pos and returns true once handled. It returns
	 * false when no adapter is set. Unknown ids fall through to the default context handling.
	 */
	public boolean handleContextItem(MenuItem item, int pos) {

		ListAdapter adapter = this.getListView().getAdapter();
		if (adapter == null) {
			return false;
		} else {

			FSItem davObj = (FSItem) adapter.getItem(pos);
			switch (item.getItemId()) {
			case R.id.localOpenWith:
				boolean exception = false;
				try {
					MimeTypeMap myMime = MimeTypeMap.getSingleton();
					Intent newIntent = new Intent();
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newIntent.setAction(android.content.Intent.ACTION_VIEW);
					String mimeType = new String(
							"android.intent.category.DEFAULT");

					File file = new File(davObj.getLocalPath());

					// The type comes from the lowercased extension; MimeTypeMap gives null for an
					// unknown extension, leaving the choice to whatever can handle the URI alone.
					mimeType = myMime.getMimeTypeFromExtension(
							StringUtil.getExtension(davObj.getLocalPath())
									.toLowerCase());
					newIntent.setDataAndType(Uri.fromFile(file), mimeType);
					startActivity(newIntent);

				} catch (android.content.ActivityNotFoundException ex) {
					exception = true;
				}

				if (exception)
					Toast.makeText(
							LocalBrowser.this,
							getString(R.string.msg_cant_find_program_open),
							Toast.LENGTH_LONG).show();

				return true;
			case R.id.localSendFile:

				exception = false;
				try {
					MimeTypeMap myMime = MimeTypeMap.getSingleton();
					Intent newIntent = new Intent();

					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					newIntent.setAction(android.content.Intent.ACTION_SEND);

					File file = new File(davObj.getLocalPath());
					String mimeType = myMime
							.getMimeTypeFromExtension(StringUtil.getExtension(
									davObj.getLocalPath()).toLowerCase());

					Uri uri = Uri.fromFile(file);
					newIntent.setType(mimeType);
					newIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// Wrapped in a chooser titled from resources, so the user picks the target
					// app.
					startActivity(Intent.createChooser(newIntent, getResources()
							.getText(R.string.title_send_to)));

				} catch (android.content.ActivityNotFoundException ex) {
					exception = true;
				}

				if (exception)
					Toast.makeText(
							LocalBrowser.this,
							getString(R.string.msg_cant_find_program_open),
							Toast.LENGTH_LONG).show();

				return true;
			// May open NFC or Beam settings instead of sharing; see beamFile.
			case R.id.localSendToDevice:
				beamFile(davObj.getLocalPath());
				return true;
			case R.id.localDeleteResource:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog deleteDialog = builder.create();
				deleteDialog.setTitle(getString(R.string.title_confirmation));
				deleteDialog
						.setMessage(getString(R.string.msg_sure_delete_resource));
				deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
				// Nothing is deleted until the positive button, whose listener receives this row's
				// item.
				deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_delete), new LocalBrowserDeleteListener(this, davObj));
				deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.button_cancel), new LocalBrowserIgnoreListener(this));
				deleteDialog.show();
				return true;
			case R.id.localRenameResource:
				final PasswordDialog renameDialog = new PasswordDialog(
						LocalBrowser.this, this, "kFILERenameCommand",
						getString(R.string.title_rename_resource),
						getString(R.string.msg_enter_new_name));
				// Stores the row position so onPasswordEntered can fetch the same item when the
				// name comes back.
				renameDialog.setResult(pos);
				renameDialog.setHint(davObj.getName());
				renameDialog.setText(davObj.getName());
				renameDialog.setPositiveLabel(getString(R.string.button_rename));
				renameDialog.show();
				return true;
			case R.id.localCopyResource:
				final PasswordDialog copyDialog = new PasswordDialog(LocalBrowser.this, this, "kFILECopyCommand", getString(R.string.title_copy_file), getString(R.string.msg_enter_new_name));
				copyDialog.setResult(pos);
				copyDialog.setText(davObj.getName());
				copyDialog.setPositiveLabel(getString(R.string.button_copy));
				copyDialog.show();
				return true;
			case R.id.localMoveResource:
				// Opens FileChooser in folder mode at the current directory. The row position goes
				// as tag and comes back in onActivityResult, which asks for confirmation before
				// moving.
				Intent intent = new Intent(this, FileChooser.class);
				intent.putExtra("currentDir", currentDir.getAbsolutePath());
				intent.putExtra("tag", pos);
				intent.putExtra("folderChooser", true);
				startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);

				return true;
			case R.id.localUploadResource:
				AlertDialog.Builder uplBuilder = new AlertDialog.Builder(this);
				AlertDialog uploadDialog = uplBuilder.create();
				uploadDialog.setTitle(getString(R.string.title_confirmation));
				// The confirmation text differs for folders and files; the upload itself starts
				// from the positive button's listener.
				if (davObj.isDirectory())
					uploadDialog.setMessage(getString(R.string.msg_sure_upload_folder));
				else
					uploadDialog.setMessage(getString(R.string.msg_sure_upload_resource));

				uploadDialog.setIcon(android.R.drawable.ic_dialog_alert);
				uploadDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.button_upload), new LocalUploadConfirmListener(this, davObj));
				uploadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.button_cancel), new LocalBrowserDismissListener(this));
				uploadDialog.show();
				return true;
			case R.id.localEmailResource:
				// A one-element multiple-send list, so the same intent shape serves the single and
				// multi-selection mail actions.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("plain/text");
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(new File(davObj.getLocalPath())));

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);

				this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				return true;
			case R.id.localZipResource:
				// The archive source is the row's path and the output location is the folder now
				// shown.
				FileResult result = new FileResult();
				result.setMessage(davObj.getLocalPath());
				result.setPath(currentDir.getAbsolutePath());
				fileClient.executeCommand("kFILECompressCommand",result, this, this);
				return true;
			case R.id.localEdit:
				final Intent editIntent = new Intent(this, TextEditActivity.class);
				editIntent.putExtra("url", davObj.getLocalPath());
				startActivity(editIntent);
				return true;
			case R.id.localUnzipResource:
				FileResult unzipResult = new FileResult();
				unzipResult.setMessage(davObj.getLocalPath());
				unzipResult.setPath(currentDir.getAbsolutePath());
				fileClient.executeCommand("kFILEUncompressCommand",unzipResult, this, this);
				// Re-reads the folder right after queuing the command; onSuccess refreshes again
				// when kFILEUncompressCommand completes.
				showDirectory(currentDir);
				return true;
			// Closes the menu and consumes the event.
			case R.id.localCancelMenu:
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void warn(String given, Object message) {

	}

	@Override
	public void error(String id, Object message) {

	}

	/**
	 * Handles only a successful folder choice from the move flow. The tag is the row position that
	 * was sent out, and the chosen folder plus that row's item go to the move confirmation dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_FOLDER) {
				String folder = data.getExtras().getString("filePath");
				int tag = data.getExtras().getInt("tag");

				ListAdapter adapter = this.getListView().getAdapter();
				if (adapter != null) {
					FSItem davObj = (FSItem) adapter.getItem(tag);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog uploadDialog = builder.create();
					uploadDialog.setTitle(getString(R.string.title_confirmation));
					uploadDialog.setMessage(getString(R.string.msg_sure_move));
					uploadDialog.setIcon(android.R.drawable.ic_dialog_alert);
					uploadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_move), new LocalBrowserMoveListener(this, davObj, folder));
					uploadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							getString(R.string.button_cancel), new LocalBrowserKeepListener(this));
					uploadDialog.show();
				}
			}
		}
	}

	/**
	 * Reads the launch extras, shows the starting folder and sets up the list view. The rootFolder
	 * check passes on each new instance because the field starts null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_browser);

		settings = AppSettings.getInstance();

		if (rootFolder == null) {
			Bundle extras = getIntent().getExtras();
			// Extras must be present; a launch without them fails on getString.
			rootFolder = extras.getString("rootFolder");
			currentFolderName = extras.getString("currentFolderName");
			rootUri = extras.getString("rootURI");
			boolean stl = extras.getBoolean("stl", false);

			rootResult.setMessage(rootFolder);
			currentDir = new File(rootFolder);
			showDirectory(currentDir);

			// When stl is true, a WebDAV listing of rootUri is also requested with this activity
			// as listener; rootUri serves as both the path and the content type.
			if (stl) {
				final DavResult result = new DavResult();
				result.setPath(rootUri);
				result.setContentType(rootUri);
				webDavClient.executeCommand("kDAVDirectoryListCommand", result, this, this);
			}
		}

		// Overrides the title that showDirectory just set, but the next refresh, from onResume for
		// example, sets it again from the folder name.
		setTitle(currentFolderName);

		this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.getListView().setFocusable(true);
		this.getListView().setFastScrollEnabled(true);
		this.getListView().setOnItemLongClickListener(new LocalItemLongClickListener(this));
		this.getListView().setLongClickable(true);
		// Loaded after the first showDirectory, so that first pass cannot use folder titles; later
		// refreshes do.
		folderTitles = settings.getServerMap();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ListAdapter adapter = this.getListView().getAdapter();

		if (adapter != null) {
			FSItem davObj = (FSItem) adapter.getItem(position);
			// Navigating swaps currentDir and rebuilds the list; selectedItems is kept.
			if (davObj.isDirectory() || davObj.getFileType().equalsIgnoreCase("parent directory")) {
				currentDir = new File(davObj.getLocalPath());
				showDirectory(currentDir);
			} else {

				boolean exception = false;
				if (davObj.isMapFile()) {
					openMap(davObj.getLocalPath());
				}else if (davObj.isMarkdown()) {
					openMarkdown(davObj.getLocalPath());
				} else if (davObj.isCsv()) {
					openPlainText(davObj.getLocalPath());
				} else if (davObj.isPdf()) {
					openGenericView(davObj.getLocalPath());
				} else if (davObj.isText()) {
					openCode(davObj.getLocalPath());
				} else if (davObj.isHtml()) {
					openGenericView(davObj.getLocalPath());
				} else if (davObj.isImage()) {
					openImage(davObj.getLocalPath());
				} else if (davObj.isEpub()) {
					openEpub(davObj.getLocalPath());
				} else if (davObj.isOpenDocument()) {
					openDoc(davObj.getLocalPath());
				} else if (davObj.isDocx()) {
					openDoc(davObj.getLocalPath());
				} else if (davObj.isVideo()) {
					Intent intent = new Intent(this, MediaBrowser.class);
					intent.putExtra("mediaPath", davObj.getLocalPath());
					startActivity(intent);
				} else if (davObj.isAudio()) {
					Intent intent = new Intent(this, MediaBrowser.class);
					intent.putExtra("mediaPath", davObj.getLocalPath());
					startActivity(intent);
				} else {
					try {
						MimeTypeMap myMime = MimeTypeMap.getSingleton();
						Intent newIntent = new Intent();
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						newIntent.setAction(android.content.Intent.ACTION_VIEW);
						String mimeType = new String("android.intent.category.DEFAULT");

						File file = new File(davObj.getLocalPath());

						mimeType = myMime.getMimeTypeFromExtension(
								StringUtil.getExtension(davObj.getLocalPath()).toLowerCase());

						newIntent.setDataAndType(Uri.fromFile(file), mimeType);
						startActivity(newIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						exception = true;
					}

					if (exception) {
						Toast.makeText(
								LocalBrowser.this,
								getString(R.string.msg_cant_find_program_open),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}

	}

	/**
	 * Handles the options and sort entries. Every matched case returns true, and unknown ids go to
	 * the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		// Returns to the WebDAVNav screen, clearing the activities above it if it is already in
		// the task.
		case android.R.id.home: {
			Intent intent = new Intent(this, WebDAVNav.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
			break;
		
		// Marks every file row but skips folders and entries already selected, then refreshes so
		// the rows show as checked.
		case R.id.mnuSelectAll: {
			ListAdapter adapter = this.getListView().getAdapter();
			if (adapter != null) {
				int cnt = adapter.getCount();
				for (int i = 0; i < cnt; i++) {
					FSItem davObj = (FSItem) adapter.getItem(i);
					if (davObj != null) {
						if (davObj.isDirectory() == false) {
							String hash = StringUtil.md5Hex(davObj.getLocalPath());
							if (selectedItems.containsKey(hash) == false)
								selectedItems.put(hash, davObj);
						}
					}
				}
				refresh();
			}
		}
			break;
		case R.id.mnuLocalBookmarks: 
			// The bookmark dialog gets the root folder and the current path; a chosen bookmark
			// comes back through onBookmarkSelected.
			BookmarkDialog bookmark = new BookmarkDialog(this, this,rootFolder, currentDir.getAbsolutePath(), true);
			bookmark.show();
			break;
		case R.id.mnuNewfolder: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog folderDialog = builder.create();
			folderDialog.setTitle(getString(R.string.title_confirmation));
			folderDialog.setMessage(getString(R.string.msg_new_file_or_folder));

			folderDialog.setIcon(android.R.drawable.ic_dialog_alert);
			// Offers three choices: folder, file or cancel. Each button's listener decides what
			// follows.
			folderDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.button_folder), new LocalBrowserCreateFolderListener(this));
			folderDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.button_file), new LocalBrowserCreateFileListener(this));
			folderDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.button_cancel), new LocalBrowserDismissTwoListener(this));
			folderDialog.show();
		}
			break;
		case R.id.mnuRefresh:
			refresh();
			break;
		case R.id.mnuRecordAudio:
			openRecordAudio();
			break;
		case R.id.mnuBrowser:
			openWebBrowser();
			break;
		case R.id.mnuLocalSlideshow:
			showSlideShow();
			break;
		case R.id.openWithSaveFile:
			// Starts a copy whose source is the settings' root path. The entered name is placed in
			// the current folder, with the file's base name as the default text. Setting
			// showHidden afterwards makes onSuccess close this screen once the copy is done.
			String fileUri = AppSettings.getInstance().getRootPath();
			if(fileUri != null){
				final String fileName = StringUtil.getBaseName(fileUri);
				final PasswordDialog copyDialog = new PasswordDialog(LocalBrowser.this, this, "kFILECopyCommand", getString(R.string.title_copy_file), getString(R.string.msg_enter_new_name));
				// -1 means the source is the placeholder path, not a list item
				copyDialog.setResult(-1);
				copyDialog.setPlaceholder(fileUri);
				copyDialog.setText( fileName);
				copyDialog.setPositiveLabel(getString(R.string.button_copy));
				copyDialog.show();
				AppSettings.getInstance().setShowHidden(true);
			}
			break;
		case R.id.localMultiDeselect: 
			// Clears every mark, including those from other folders, and redraws the rows without
			// them.
			selectedItems.clear();
			refresh();
			break;
		case R.id.localMultiDeleteResource: 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog deleteDialog = builder.create();
			deleteDialog.setTitle(getString(R.string.title_confirmation));
			deleteDialog
					.setMessage(getString(R.string.msg_sure_delete_multi_resource));
			deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
			// The delete runs only from the positive button's listener, which works from
			// selectedItems.
			deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.button_delete), new LocalBrowserDeleteSelectedListener(this));
			deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.button_cancel), new LocalBrowserWaitListener(this));
			deleteDialog.show();
			break;
		case R.id.localMultiUploadResource: 
			AlertDialog.Builder uplBuilder = new AlertDialog.Builder(this);
			AlertDialog uploadDialog = uplBuilder.create();
			uploadDialog.setTitle(getString(R.string.title_confirmation));
			uploadDialog.setMessage(getString(R.string.msg_sure_upload_multi_resource));

			uploadDialog.setIcon(android.R.drawable.ic_dialog_alert);
			uploadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.button_upload), new LocalBrowserUploadListener(this) ) ;
			uploadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.button_cancel), new LocalBrowserPassListener(this));
			uploadDialog.show();
			break;
		case R.id.localMultiEmailResource: 
			// Attaches a file URI for every selected item, wherever it was selected, to one
			// multiple-send intent.
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Iterator iter = selectedItems.keySet().iterator();
			while (iter.hasNext()) {
				FSItem davObj = (FSItem) selectedItems.get(iter.next());
				uris.add(Uri.fromFile(new File(davObj.getLocalPath())));
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;
		// Same list of URIs as the mail action, but with a wildcard type so any app accepting
		// multiple files can be chosen.
		case R.id.localMultiOpen: 
			Intent openIntent = new Intent(
					android.content.Intent.ACTION_SEND_MULTIPLE);
			openIntent.setType("*/*");
			ArrayList<Uri> uriz = new ArrayList<Uri>();
			Iterator iterator = selectedItems.keySet().iterator();
			while (iterator.hasNext()) {
				FSItem davObjz = (FSItem) selectedItems.get(iterator.next());
				uriz.add(Uri.fromFile(new File(davObjz.getLocalPath())));
			}
			openIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriz);
			this.startActivity(Intent.createChooser(openIntent, "Open files with..."));
			break;
		case R.id.mnuSortByFilename:
			// Each sort choice stores its mode, rebuilds the list in that order, and toasts the
			// name of the choice.
			sortMode = 0;
			refresh();
			Toast.makeText(this,
					getString(R.string.menu_sort_by_filename), Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.mnuSortByDate:
			sortMode = 2;
			refresh();
			Toast.makeText(this, getString(R.string.menu_sort_by_date),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.mnuSortByFileSize:
			sortMode = 1;
			refresh();
			Toast.makeText(this,
					getString(R.string.menu_sort_by_filesize),
					Toast.LENGTH_SHORT).show();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}

	/**
	 * Rebuilds the menu each time it is prepared. Any selection shows the multi-selection menu;
	 * otherwise, with a root path set, the tool menu without its upload entry is shown, and else
	 * the normal local menu. Sort entries are added only when nothing is selected.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int cnt = selectedItems.size();

		menu.clear();
		if (cnt > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.multi_local_options, menu);
		} else {
			if(AppSettings.getInstance().getRootPath() != null) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.local_tool_options, menu);
				menu.removeItem(R.id.openWithUploadFile);
			}
			else {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.local_options, menu);
			}
			addSortMenuItems(menu);
			
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Re-reads the folder every time the screen returns, so changes made by activities launched
	 * from here appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
		refresh();

	}

	/**
	 * Only when no rootFolder extra was given and the list is still empty does it refresh here;
	 * onResume refreshes again afterwards.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (rootFolder == null) {
			ListAdapter adapter = this.getListView().getAdapter();
			if (adapter == null || adapter.getCount() == 0) {
				refresh();
			}
		}
	}

	/**
	 * Toolbar handler that mirrors the matching menu actions. The new-item case uses a
	 * single-choice list instead of three buttons.
	 */
	public void onToolClick(View v) {
		switch (v.getId()) {
		case R.id.tool_newfolder:
			
				CharSequence[] items = { getString(R.string.title_new_folder), getString(R.string.title_new_file)};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.msg_new_file_or_folder));
				// Preselects the first entry, the folder; the Create button's listener is given
				// the dialog so it can read which entry is checked.
				builder.setSingleChoiceItems(items, 0,
						new LocalBrowserCancelListener(this));
				AlertDialog theDialog = builder.create();
				
				theDialog.setIcon(android.R.drawable.ic_dialog_info);
				theDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_create), new LocalBrowserCreateChoiceListener(this, theDialog));
				theDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new LocalBrowserSkipListener(this));
				
				theDialog.show();
			break;
		case R.id.tool_refresh:
			refresh();
			break;
		case R.id.tool_audio:
			openRecordAudio();
			break;
		case R.id.tool_browser:
			openWebBrowser();
			break;
		case R.id.tool_local_slideshow:
			showSlideShow();
			break;
		}
	}

}
