/*
 * Shows one folder of a WebDAV server as a list and lets the user move between folders, open,
 * download, upload, rename, copy, move and delete entries. Each remote action goes through
 * davClient.executeCommand with a command key string and a DavResult request, and this activity is
 * passed as both callbacks. Results come back through onSuccess, onError, warn and error, which
 * branch on the same key and usually end in refreshList. davRequest holds the folder path to list
 * next, while rootUri holds the folder last loaded, set by a successful listing, a followed
 * redirect or the launching intent. Dialog callbacks, chosen by a dialog key string, build the
 * follow-up request, and selectedItems (keyed by normalized URL) decides which options menu is
 * shown.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.FileClient;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.dialogs.BookmarkDialog;
import net.ixvelix.webdisk.dialogs.BookmarkListener;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.ServerInfo;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.SearchResultsListener;
import net.ixvelix.webdisk.utils.SearchUtil;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.AuthDialog;
import net.ixvelix.webdisk.views.AuthDialogListener;
import net.ixvelix.webdisk.views.ItemCheckListener;
import net.ixvelix.webdisk.views.PasswordDialog;
import net.ixvelix.webdisk.views.PasswordDialogListener;
import net.ixvelix.webdisk.widgets.FileAdapter;
import net.ixvelix.webdisk.widgets.SearchItemAdapter;

/**
 * Implements the dialog, search and request callbacks that it registers itself for, so every
 * asynchronous result for this screen returns to this one instance.
 */
public class RemoteBrowser extends ListActivity implements
		BookmarkListener, EventSink, SearchResultsListener, AuthDialogListener,
		ItemCheckListener, PasswordDialogListener {

	private static final String LOG_TAG = "RemoteBrowser";

	/**
	 * Title text: taken from the launching intent, then replaced by the last segment of rootUri
	 * after each successful listing.
	 */
	private String currentFolderName = null;
	/**
	 * URL of the folder now on screen; it is the destination for new folders, renames, copies and
	 * uploads, and the path a failed listing falls back to.
	 */
	String rootUri = null;
	/**
	 * Root from the launching intent, never changed afterwards; BookmarkDialog gets it next to the
	 * current rootUri.
	 */
	private String initialRootUri = null;
	
	private String pendingPath = null;
	private String pendingName = null;

	/**
	 * Singleton client, so credentials and server URI set here apply to every request the app
	 * makes through it.
	 */
	WebDavClient davClient = WebDavClient.getInstance();
	/**
	 * Reused listing request: its path names the folder the next refreshList fetches and its
	 * headers carry the sort order.
	 */
	DavResult davRequest = new DavResult();
	/**
	 * Before LocalBrowser is opened its current folder is pointed at the server's local download
	 * folder.
	 */
	private FileClient localStorageManager = FileClient.getInstance();
	/**
	 * Settings singleton, assigned near the end of onCreate and again in onResume if still null.
	 */
	AppSettings session = null;

	private Uri cameraImageUri = null;
	/**
	 * Counts failed listings with stored credentials in error(); drives the retry-then-prompt
	 * sequence there.
	 */
	private int authAttempts = 0;
	
	//multi select
	Map<String, FSItem> selectedItems = new HashMap<String, FSItem>();
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to know which
	 * screen returned.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAPTURE_IMAGE = 2;
	private static final int REQUEST_CHOOSE_FILE = 3;
	private static final int REQUEST_MOVE_FOLDER = 4;
	private static final int REQUEST_MULTI_PICK = 5;

	//sort order
	private int sortOrder = 0;

	Handler handler = new Handler();

	/**
	 * Search field, built in onCreate and placed in the list header; it stays hidden until the
	 * search menu item toggles it.
	 */
	AutoCompleteTextView searchView = null;

	/**
	 * onResultsChanged rebuilds the search drop-down from this object's fsItems list.
	 */
	SearchUtil searchSource = null;
	
	/**
	 * Index within the loaded item list of the entry whose name matched session.lastPath; -1 means
	 * nothing to highlight.
	 */
	int highlightPosition = -1;

	//navigate to parent on back key
	private boolean showParentNav = false;

	/**
	 * Appends the three sort choices with order values 10, 11 and 12, which keeps them in name,
	 * size, date sequence; only called when nothing is selected.
	 */
	private void addSortMenuItems(Menu menu) {
		menu.add(
				Menu.NONE,
				R.id.mnuSortByFilename,
				10, getString(R.string.menu_sort_by_filename));
		menu.add(
				Menu.NONE, 
				R.id.mnuSortByFileSize, 
				11, getString(R.string.menu_sort_by_filesize));
		menu.add(
				Menu.NONE,
				R.id.mnuSortByDate,
				12, getString(R.string.menu_sort_by_date));
	}

	/**
	 * Hands the typed text to the adapter's Filter, which filters on its own worker thread; does
	 * nothing until a search adapter has been set.
	 */
	synchronized void filterSearch(String s) {

		SearchItemAdapter adapter = (SearchItemAdapter) searchView.getAdapter();
		if(adapter != null){
			adapter.getFilter().filter(s);
		}
	}

	/**
	 * Opens an already downloaded file in an outside app with ACTION_VIEW, guessing the MIME type
	 * from the lower-cased extension. For example "Report.PDF" gives "pdf" and so application/pdf;
	 * an extension the map does not know falls back to application/octet-stream. If no app accepts
	 * the intent, a long toast says so.
	 */
	private void openLocalFile(String filePath) {

		boolean couldNotFindApp = false;
		try {

			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

			Intent launchIntent = new Intent();
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.setAction(Intent.ACTION_VIEW);

			String category = new String(Intent.CATEGORY_DEFAULT);

			File file = new File(filePath);


			// Despite its name this variable holds the MIME type looked up from the extension.
			String extension = mimeTypeMap.getMimeTypeFromExtension(StringUtil.getExtension(filePath).toLowerCase());


			if (extension == null || extension.length() == 0) {
				extension = "application/octet-stream";
			}

			launchIntent.setDataAndType(Uri.fromFile(file), extension);

			startActivity(launchIntent);

		} catch (ActivityNotFoundException notFoundException) {

			couldNotFindApp = true;

		}

		if (couldNotFindApp) {
			Toast toast = Toast.makeText(
					this,
					getResources().getString(
							R.string.msg_cant_find_program_open),
							Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Used for CSV files: the viewer gets the remote URL with both syntax highlighting and
	 * markdown rendering turned off.
	 */
	private void showPlainText(String url) {
		Intent textIntent = new Intent(this, GenericViewActivity.class);
		textIntent.putExtra("url", url);
		textIntent.putExtra("syntax", false);
		textIntent.putExtra("markdown", false);
		this.startActivity(textIntent);
	}
	
	/**
	 * Starts an asynchronous listing of davRequest's path; the reply lands in onSuccess or in
	 * onError/error. To change folder, callers first set davRequest's path and then call this.
	 * Fast scrolling is on only for sort order 0 (by name) and off for size or date order.
	 */
	final void refreshList() {
		
		switch(this.sortOrder)
		{
		case 0:
			this.getListView().setFastScrollEnabled(true);
			break;
		default:
			this.getListView().setFastScrollEnabled(false);
			break;
		}
		
		// A fresh map replaces whatever headers davRequest carried, so the sort order is the only
		// header sent.
		HashMap options = new HashMap();

		switch(this.sortOrder)
		{
		case 0:
			this.getListView().setFastScrollEnabled(true);
			break;
		default:
			this.getListView().setFastScrollEnabled(false);
			break;
		}

		//set sort order
		options.put("sortOrder", this.sortOrder);

		this.davRequest.setHeaders(options);

		// The activity is passed twice, once for each callback role the client takes.
		davClient.executeCommand("kDAVDirectoryListCommand", this.davRequest, this, this);

	}

	/**
	 * Same viewer as plain text, but with markdown rendering turned on.
	 */
	private void showMarkdown(String url) {
		Intent textIntent = new Intent(this, GenericViewActivity.class);
		textIntent.putExtra("url", url);
		textIntent.putExtra("syntax", false);
		textIntent.putExtra("markdown", true);
		this.startActivity(textIntent);
	}

	/**
	 * FileChooser opens at the download folder and answers under REQUEST_CHOOSE_FILE with either
	 * one "filePath" extra or a "fileList".
	 */
	private void chooseLocalFile() {
		
		Intent intent = new Intent(this, FileChooser.class);
		
		intent.putExtra("currentDir", session.getDownloadFolder(false));
		
		startActivityForResult(intent, REQUEST_CHOOSE_FILE);
	}
	
	/**
	 * Files ending in ".txt" open without highlighting and all other text types with it; the check
	 * is case-sensitive, so "NOTES.TXT" is highlighted.
	 */
	private void showSourceCode(String url) {
		
		Intent cdfIntent = new Intent(this, GenericViewActivity.class);
		cdfIntent.putExtra("url", url);
		
		if (url.endsWith(".txt")) {
			cdfIntent.putExtra("syntax", false);
		} else {
			cdfIntent.putExtra("syntax", true);
		}
		this.startActivity(cdfIntent);

	}

	/**
	 * Opens the gallery picker over external images; the returned content URI is resolved to a
	 * file path in onActivityResult.
	 */
	private void pickImage() {
		Intent imageCaptureIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		imageCaptureIntent.setType("image/*");

		startActivityForResult(imageCaptureIntent, REQUEST_PICK_IMAGE);
	}

	/**
	 * Shows the remote image in the generic viewer with its image mode turned on.
	 */
	private void showImage(String url) {
		
		Intent imgIntent = new Intent(this, GenericViewActivity.class);
		imgIntent.putExtra("url", url);
		imgIntent.putExtra("image", true);
		this.startActivity(imgIntent);
		
	}

	/**
	 * Prepares a fixed file "webdisk.jpg" in the cache folder and asks the camera to write the
	 * photo there. The old file is deleted and a new empty one created so a previous photo cannot
	 * be uploaded by mistake; the URI is kept in cameraImageUri because onActivityResult reads the
	 * path back from it. If the file cannot be created the camera is not started and only a stack
	 * trace is printed.
	 */
	private void captureCamera() {
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			
			String photoPath = StringUtil.joinPath(session.getCacheDir(), "webdisk.jpg");
			
			File cameraFile = new File(photoPath);
			if(cameraFile.exists()){
				cameraFile.delete();
			}
			
			cameraFile.createNewFile();
			cameraImageUri = Uri.fromFile(cameraFile);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			
			startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used for PDF and HTML files: the generic viewer opens the remote URL with image mode off.
	 */
	private void showUnformatted(String url) {
		
		Intent pdfIntent = new Intent(this, GenericViewActivity.class);
		pdfIntent.putExtra("url", url);
		pdfIntent.putExtra("image", false);
		this.startActivity(pdfIntent);
	}

	/**
	 * Collects the remote URLs of all image rows in list order and starts the slideshow with them,
	 * or shows an error dialog when there are none. Any exception is only printed.
	 */
	private void startSlideShow() {

		ArrayList<String> imageUrls = null;

		try {
			// Because a header view is present, the list wraps the adapter and reports the
			// header's null data at position 0; the null check below skips it.
			ListAdapter adapter = this.getListView().getAdapter();
			if (adapter != null) {
				int count = adapter.getCount();
				imageUrls = new ArrayList<String>();

				for (int i = 0; i < count; i++) {

					FSItem item = (FSItem) adapter.getItem(i);
					if (item != null && item.isImage()) {
						imageUrls.add(item.getDavUri());
					}
				}

				if (imageUrls != null && imageUrls.size() > 0) {
					Intent slideshowIntent = new Intent(this,
							SlideShowActivity.class);
					slideshowIntent.putExtra("urls", imageUrls);
					this.startActivity(slideshowIntent);
				} else{

					AlertDialog errAlertDialog = new AlertDialog.Builder(this)
					.create();
					errAlertDialog.setTitle(getString(R.string.title_error));
					errAlertDialog.setMessage(getString(R.string.msg_no_images_found));
					errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok), new RemoteNeutralListener(this));
					errAlertDialog.show();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * DOCViewActivity handles both OpenDocument and docx files, going by onListItemClick.
	 */
	private void openDocument(String url) {
		Intent docIntent = new Intent(this, DOCViewActivity.class);
		docIntent.putExtra("url", url);
		this.startActivity(docIntent);
	}
	
	private void openMap(String url){
		Intent mapIntent = new Intent(this, MapViewActivity.class);
		mapIntent.putExtra("url", url);
		this.startActivity(mapIntent);
	}
	
	private void openEpub(String url){
		Intent epubIntent = new Intent(this, ePubViewActivity.class);
		epubIntent.putExtra("url", url);
		this.startActivity(epubIntent);
	}
	
	/**
	 * Tells whether path lies strictly inside folder after both are made canonical, which resolves
	 * ".." parts and symbolic links. The separator appended to the base stops "/sd/dl" from
	 * matching "/sd/dl2/a". Example: folder "/sd/dl" and path "/sd/dl/../x" become "/sd/x", which
	 * fails the prefix test. The folder itself, or any IOException, gives false; callers then send
	 * no request and show no message.
	 */
	private static boolean isWithinFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds the key the same way onItemChecked does, so a URL written with or without
	 * normalization finds the same entry.
	 */
	final void removeSelection(String uri) {

		String key = StringUtil.normalizeUrl(uri);
		if (this.selectedItems.containsKey(key)) {
			selectedItems.remove(key);
		}
	}
	
	@Override
	public void onCancelled() {

	}

	/**
	 * Result code 666 leads to the certificate-changed dialog, whose Trust button passes the
	 * server name from the response to CertificateTrustListener. Any other failure shows the
	 * response text as the message.
	 */
	@Override
	public void onError(String command, int resultCode, Object response) {
		if(resultCode == 666){
			
			final String serverName = (String)response;
			AlertDialog errAlertDialog = new AlertDialog.Builder(this)
			.create();
			errAlertDialog.setTitle(getString(R.string.title_error));
			errAlertDialog.setMessage(getString(R.string.msg_certificate_has_changed));
			errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.button_trust), new CertificateTrustListener(this, serverName));
			errAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.button_cancel), new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			errAlertDialog.show();
		}else {
			// Points the listing request back at the last folder that loaded, so the next refresh
			// does not retry the folder that just failed.
			if(command.equals("kDAVDirectoryListCommand")){
				this.davRequest.setPath(this.rootUri);
			}
			
			//only show the error while the activity is still active
			if(!this.isFinishing()){
				AlertDialog errAlertDialog = new AlertDialog.Builder(this)
				.create();
				errAlertDialog.setTitle(getString(R.string.title_error));
				errAlertDialog.setMessage((String)response);
				errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_ok), new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();				
					}
				});
				errAlertDialog.show();
			}
			}
	}

	/**
	 * Branches on the command key. Branches that change the folder's content set refresh, so the
	 * list is fetched again once, at the end.
	 */
	@Override
	public void onSuccess(String command, Object response) {

		boolean refresh = false;

		if (command.equals("kDAVCreateDirectoryCommand")) {

			/*
			 * The folder was created; just show the user a final message and
			 * refresh
			 */
			Toast toast = Toast.makeText(this,
					getString(R.string.folder_created), Toast.LENGTH_SHORT);
			toast.show();
			refresh = true;
		} else if (command.equals("kDAVDirectoryListCommand")) {

			/* The search results must be loaded; */
			ArrayList<FSItem> searchResults = (ArrayList<FSItem>) response;
			// Only a successful listing moves rootUri to the requested path; until then the title
			// and rootUri keep showing the previous folder.
			if (response != null && this.davRequest.getPath() != null) {

				this.rootUri = this.davRequest.getPath();

				//look at the root path and update the current folder name;
				this.currentFolderName = StringUtil.getFileNameFromUrlString(rootUri);

				//show the current name in the title
				this.setTitle(this.currentFolderName);
				// Marks items that are already in selectedItems as dirty, so their checks survive
				// each reload. It also finds the first item whose name equals session.lastPath and
				// clears lastPath, so the match happens only once. Example: lastPath "photos" as
				// the third item gives highlightPosition 2.
				int i = 0;
				for(FSItem x : searchResults){
					String key = StringUtil.normalizeUrl(x.getDavUri());
					if (this.selectedItems.containsKey(key)) {
						x.setDirty(true);
					}
					
					if (session.lastPath != null
							&& session.lastPath.length() > 0
							&& x.getName().compareTo(
									session.lastPath) == 0) {
						highlightPosition = i;
						session.lastPath = null;
						
					}
					
					i++;
				}
				
				
				// A new adapter is built for each listing; setting its listener routes checkbox
				// toggles to onItemChecked.
				FileAdapter adapter = new FileAdapter(
						this,
						R.layout.file_row_selectable,
						searchResults,
						session.getDateFormat());
				
				adapter.listener = this;

				adapter.setThumbnailsEnabled(AppSettings.getInstance()
						.isShowImageThumbs());
				setListAdapter(adapter);

				// Turned on again only for name order, since setting a new adapter follows the
				// toggle made in refreshList.
				this.getListView().setFastScrollEnabled(false);
				if(this.sortOrder == 0){
					this.getListView().setFastScrollEnabled(true);
				}

				adapter.notifyDataSetChanged();
				
				//select previous item
				if(highlightPosition > -1){
					adapter.setSelectedPosition(highlightPosition);
					// Adds one because the search header occupies list position 0; item index 2 is
					// list position 3.
					getListView().setSelection(highlightPosition + 1);
				}
				
				
				if(highlightPosition > -1){
					// Posted to the list's message queue, so it runs after this method returns and
					// the new adapter has been set.
					this.getListView().post(new SelectNextRunnable(this));
				}
				
				
			}

		
			
			
		} else if (command.equals("kDAVDirectoryTreeCommand")) {

			/* The search results must be loaded; */
			ArrayList<FSItem> searchResults = (ArrayList<FSItem>) response;
			// The tree response lists the chosen folder first: it is removed and handed to
			// MultiDownloadClickListener as the root. Every remaining non-directory replaces the
			// earlier selection and adds to the totals. Example: root, two subfolders and files of
			// sizes 1.0, 2.0 and 3.0 give fileCount 3 and fileSize 6.0 for the confirmation text.
			if (response != null) {

				Double fileSize = 0.0;
				
				int fileCount = 0;
				
				//clear out the existing files
				this.selectedItems.clear();
				
				{
					ArrayList<FSItem> fsItems = searchResults;
					FSItem root  = fsItems.get(0); 
					fsItems.remove(0);
					
					for(FSItem x : searchResults){
						if(!x.isDirectory()){
							
							fileCount++;
							fileSize += x.getSize();
							String key = StringUtil.normalizeUrl(x.getDavUri());
							selectedItems.put(key, x);
						}
					}
					// With no files in the tree only a toast appears, and the selection is left
					// cleared.
					if(fileCount > 0){
						
						String formattedSize = StringUtil.formatSize(fileSize);

						//ask the user to confirm the folder download
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.create();
						alertDialog.setTitle(getString(R.string.title_confirmation));
						alertDialog.setMessage(getString(R.string.msg_sure_download_folder, 
								fileCount, 
								formattedSize));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.button_download),
								new MultiDownloadClickListener(this, root));
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.button_cancel),
								new RemoteCancelListener(this));
						alertDialog.show();
						
					}else{
						Toast toast = Toast
								.makeText(this,
										getString(R.string.msg_no_files_found),
										Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				
			}

		} else if (command.equals("kDAVDeleteResourceCommand")) {

			/* The resource was deleted, refresh */
			Toast toast = Toast.makeText(this,
					getString(R.string.resource_deleted), Toast.LENGTH_SHORT);
			toast.show();

			refresh = true;

		} else if (command.equals("kDAVCopyResourceCommand")) {

			Toast toast = Toast.makeText(this,
					getString(R.string.resource_copied), Toast.LENGTH_SHORT);
			toast.show();

			refresh = true;

		} else if (command.equals("kDAVMoveResourceCommand")) {

			Toast toast = Toast.makeText(this,
					getString(R.string.resource_renamed), Toast.LENGTH_SHORT);
			toast.show();

			refresh = true;

		} else if (command.equals("kDAVUploadResourceCommand")) {

			//if a temp camera image is present, delete it here
			if (this.cameraImageUri != null && response != null) {

				String filePath = (String) response;
				String tempPath = this.cameraImageUri.getPath();

				if (filePath.compareTo(tempPath) == 0) {

					try {
						File tempFile = new File(tempPath);
						if (tempFile.exists())
							tempFile.delete();
					} catch (Exception ex) {
						;
					}
				}

				// clear it
				cameraImageUri = null;

			}

			//all done, toast and refresh
			Toast toast = Toast.makeText(this,
					getString(R.string.file_uploaded), Toast.LENGTH_SHORT);
			toast.show();

			//for use with other apps; exit if we already uploaded a file
			if (AppSettings.getInstance().getRootPath() != null) {
				AppSettings.getInstance().setPaused(true);
				this.finish();
			} else {
				refresh = true;
			}

		} else if (command.equals("kDAVMultiUploadResourceCommand")) {

			Toast toast = Toast.makeText(this,
					getString(R.string.files_uploaded), Toast.LENGTH_SHORT);
			toast.show();

			refresh = true;

		} else if (command.equals("kDAVStackDeleteCommand")) {

			Toast toast = Toast.makeText(this,
					getString(R.string.resource_deleted), Toast.LENGTH_SHORT);
			toast.show();

			refresh = true;

		} else if (command.equals("kDAVDownloadAndSendResourceCommand")) {

			// The returned local path must start with the server's local folder before the file is
			// offered to a send chooser with a MIME type guessed from its extension.
			if(response != null){
				String localPath = (String)response;
				if(localPath.startsWith(this.session.getCurrentServer().getLocalPath(true))){
					boolean couldNotFindApp = false;
					try {

						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.setAction(Intent.ACTION_SEND);


						File file = new File(localPath);


						String extension = mimeTypeMap.getMimeTypeFromExtension(StringUtil.getExtension(localPath).toLowerCase());

						Uri uri = Uri.fromFile(file);

						intent.setType(extension);
						intent.putExtra(Intent.EXTRA_STREAM, uri);

						startActivity(Intent.createChooser(intent, this.getResources().getText(R.string.title_send_to)));


					} catch (ActivityNotFoundException notFoundException) {

						couldNotFindApp = true;

					}
				
				if (couldNotFindApp) {
					Toast toast = Toast.makeText(
							this,
							getResources().getString(
									R.string.msg_cant_find_program_open),
									Toast.LENGTH_LONG);
					toast.show();
				}
				
				}
			}

		} else if (command.equals("kDAVDownloadAndEmailResourceCommand")) {

			// Attaches the single downloaded file as a one-element stream list and opens a mail
			// chooser.
			if(response != null){
				String localPath = (String)response;
				if(localPath.startsWith(this.session.getCurrentServer().getLocalPath(true))){
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					emailIntent.setType("plain/text");

					ArrayList<Uri> uris = new ArrayList<Uri>();

					File fileIn = new File(localPath);
					Uri u = Uri.fromFile(fileIn);

					uris.add(u);

					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			}

		} else if (command.equals("kDAVDownloadResourceCommand")) {

			// The download branch opens the saved file in an outside app once its path is
			// confirmed to be under the server's local folder.
			if(response != null){
				String localPath = (String)response;
				if(localPath.startsWith(this.session.getCurrentServer().getLocalPath(true))){
					openLocalFile(localPath);
				}
			}
		}

		if (refresh) {
			this.refreshList();
		}
	}

	/**
	 * Adds or removes the row's normalized URL in selectedItems. On API 11 and later the menu is
	 * invalidated so onPrepareOptionsMenu swaps between the multi-select and normal menus at once;
	 * older versions call onPrepareOptionsMenu each time the menu opens.
	 */
	@Override
	public void onItemChecked(FSItem item, boolean checked) {

		String key = StringUtil.normalizeUrl(item.getDavUri());

		if (checked) {

			this.selectedItems.put(key, item);
		} else if (this.selectedItems.containsKey(key)) {

			this.selectedItems.remove(key);
		}

		// if multi-select disable the add button
		if(Build.VERSION.SDK_INT >= 11){
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onBookmarkAdded() {

	}

	/**
	 * Asks for a listing of the bookmark's root; rootUri and the title change only if that listing
	 * succeeds.
	 */
	@Override
	public void onBookmarkSelected(ServerInfo currentServer) {
		if (currentServer != null) {


			this.davRequest.setPath(currentServer.getRootUri());

			Log2.info(LOG_TAG, "Trying to go to " + currentServer.getRootUri());

			this.refreshList();
		}

	}

	/**
	 * Handles only the "AuthPrompt" dialog. The new credentials are set on the client before the
	 * listing is retried, and they are saved to the server record only when remember is on.
	 */
	@Override
	public void onAuthSubmitted(AuthDialog authDialog, Integer result,
			String username, String password, Boolean remember) {
		if (authDialog.url.compareTo("AuthPrompt") == 0) {

			if (result == DialogInterface.BUTTON_POSITIVE) {


				this.davClient
				.setCredentials2(username, password);
				//refresh the file list
				this.refreshList();

				if (remember) {
					this.session.getCurrentServer().setUsername(
							username);
					this.session.getCurrentServer()
					.setPassword(password);

					session.updateServer(this.session.getCurrentServer());
				}
			}
		}

	}

	/**
	 * PasswordDialog serves here as a general text prompt; its dialogKey picks the action and
	 * empty input is ignored for every key except the certificate passphrase.
	 */
	@Override
	public void onPasswordEntered(PasswordDialog passwordDialog, Integer result,
			String password) {

		if(passwordDialog.dialogKey.equals("kClientCertRequired")){
			// The certificate passphrase is stored in the current server's label field and the
			// listing is retried with it.
			AppSettings.getInstance().getCurrentServer().setLabel(password);

			//refresh the file list
			this.refreshList();

		} else	if(passwordDialog.dialogKey.equals("kDAVCreateDirectoryCommand")){
			if(result == DialogInterface.BUTTON_POSITIVE){
				if(password.length() > 0){

					// For folder creation the request path is the current folder and the owner
					// field carries the new folder name.
					DavResult createFolder = new DavResult();
					createFolder.setPath(this.rootUri);

					//set the new folder name
					createFolder.setOwner(password);

					davClient.executeCommand("kDAVCreateDirectoryCommand", createFolder, this, this);

				}
			}
		}else if(passwordDialog.dialogKey.equals("kDAVMoveResourceCommand")){

			if(result == DialogInterface.BUTTON_POSITIVE){
				if(password.length() > 0){

					ListAdapter adapter = this.getListView().getAdapter();
					if (adapter != null) {

						// Row index stored with setResult when the rename dialog was opened in
						// onItemAction.
						int itemIndex = passwordDialog.getResult();

						FSItem item = (FSItem) adapter.getItem(itemIndex);
						if (item != null) {

							// The renamed item's old URL would no longer match any row, so its
							// selection entry is dropped first.
							this.removeSelection(item.getDavUri());

							DavResult moveItem = new DavResult();

							//set the source path
							moveItem.setPath(item.getDavUri());

							//set the new name
							if(item.isDirectory()){
								moveItem.setOwner(password + "/");
							}else{
								moveItem.setOwner(password);
							}

							//set the destination

							moveItem.setContentType(this.rootUri);

							davClient.executeCommand("kDAVMoveResourceCommand", moveItem, this, this);

						}
					}
				}
			}

		}else if(passwordDialog.dialogKey.equals("kDAVCopyResourceCommand")){

			if(result == DialogInterface.BUTTON_POSITIVE){
				if(password.length() > 0){

					ListAdapter adapter = this.getListView().getAdapter();
					if (adapter != null) {

						// Copying follows the rename pattern: source from the stored row index,
						// new name in owner, current folder as destination.
						int itemIndex = passwordDialog.getResult();
						FSItem item = (FSItem) adapter.getItem(itemIndex);
						if (item != null) {

							DavResult copyItem = new DavResult();

							//set the source path
							copyItem.setPath(item.getDavUri());

							//set the new name
							copyItem.setOwner(password);

							//set the destination

							copyItem.setContentType(this.rootUri);

							davClient.executeCommand("kDAVCopyResourceCommand", copyItem, this, this);

						}
					}
				}
			}

		}else	if(passwordDialog.dialogKey.equals("kDAVUploadResourceCommand")){

			if(result == DialogInterface.BUTTON_POSITIVE){
				if(password.length() > 0){




					DavResult uploadResult = new DavResult();
					// The initial value holds the local file path set by onActivityResult or by
					// the open-with upload menu item; the typed text becomes the remote name.
					uploadResult.setPath(passwordDialog.getInitialValue());

					//set the file name
					uploadResult.setOwner(password);

					//set the destination
					uploadResult.setContentType(this.rootUri);

					davClient.executeCommand("kDAVUploadResourceCommand", uploadResult, this, this);

				}
			}
		}
	}

	/**
	 * Runs the context-menu action chosen for the row at index and returns whether it was handled;
	 * several actions only start a dialog or request, and their result comes back through the
	 * callbacks above.
	 */
	public boolean onItemAction(MenuItem item, int index) {

		boolean result = false;
		ListAdapter adapter = this.getListView().getAdapter();
		if (adapter != null) {
			FSItem fsItem = (FSItem) adapter.getItem(index);
			switch (item.getItemId()) {

			case R.id.remoteViewResource:

				boolean couldNotFindApp = false;
				try {

					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

					Intent launchIntent = new Intent();
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.setAction(Intent.ACTION_VIEW);

					String category = new String(Intent.CATEGORY_DEFAULT);

					// The MIME type comes from the name's extension and may be null when the
					// extension is unknown; the remote URL itself is handed to the viewer app.
					String extension = mimeTypeMap.getMimeTypeFromExtension(StringUtil.getExtension(fsItem.getName()).toLowerCase());

					launchIntent.setDataAndType(Uri.parse(fsItem.getDavUri()),
							extension);

					startActivity(launchIntent);

				} catch (ActivityNotFoundException notFoundException) {

					couldNotFindApp = true;

				}

				if (couldNotFindApp) {
					Toast toast = Toast.makeText(
							this,
							getResources().getString(
									R.string.msg_cant_find_program_open),
									Toast.LENGTH_LONG);
					toast.show();
				}
				result = true;
				break;
			// Deletion waits for the confirm button; DeleteClickListener receives the item.
			case R.id.remoteDeleteResource:

				//ask the user to confirm the delete
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
				alertDialog.setTitle(getString(R.string.title_confirmation));
				alertDialog.setMessage(getString(R.string.msg_sure_delete_resource));
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_delete),
						new DeleteClickListener(this, fsItem));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.button_cancel),
						new RemoteAbortListener(this));
				alertDialog.show();

				result = true;

				break;
			case R.id.remoteRenameResource:

				PasswordDialog passwordDialog = new PasswordDialog(
						this,
						this,
						"kDAVMoveResourceCommand",
						getString(R.string.title_rename_resource),
						getString(R.string.msg_enter_new_name));
				// The row index travels inside the dialog so onPasswordEntered can find the item
				// again.
				passwordDialog.setResult(index);
				passwordDialog.setHint(fsItem.getName());
				passwordDialog.setText(fsItem.getName());
				passwordDialog.setPositiveLabel(getString(R.string.button_rename));
				passwordDialog.show();
				result = true;

				break;
			case R.id.remoteCopyResource:

				passwordDialog = new PasswordDialog(this, this,
						"kDAVCopyResourceCommand",
						getString(R.string.title_copy_file),
						getString(R.string.msg_enter_new_name));
				passwordDialog.setResult(index);
				passwordDialog.setText(fsItem.getName());
				passwordDialog.setPositiveLabel(getString(R.string.button_copy));
				passwordDialog.show();
				result = true;

				break;
			// RemoteFolderChooser gets the current folder and the row index as "tag";
			// onActivityResult reads the tag and the chosen "rootURI" back under
			// REQUEST_MOVE_FOLDER.
			case R.id.remoteMoveResource:

				//Get the name of the root folder
				String rootFolderName = session.getCurrentServer()
						.getCommonName();

				Intent intent = new Intent(this, RemoteFolderChooser.class);
				intent.putExtra("currentFolderName", this.currentFolderName);
				intent.putExtra("rootURI", this.rootUri);
				intent.putExtra("rootFolderName", rootFolderName);
				intent.putExtra("tag", index);
				startActivityForResult(intent, REQUEST_MOVE_FOLDER);

				result = true;
				break;
			case R.id.remoteEmailLinkResource:					

				// Sends only the remote URL as text; nothing is downloaded.
				String m = String.format("WebDisk link:\n%s", fsItem.getDavUri());

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m);

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));


				result = true;

				break;
			case R.id.remoteDownloadFolderResource:

				// Storage state is refreshed first so the writable check reflects the current
				// mount.
				session.updateStorageState();
				if (session.isStorageWritable()) {

					// The local target is the item's name under the server's local folder, and the
					// tree command's reply is handled in onSuccess, which asks the user to
					// confirm.
					String localPath =  StringUtil.joinPath(
							this.session.getCurrentServer().getLocalPath(true),
							fsItem.getName());

					//execute dir tree traversal
					DavResult query = new DavResult();
					query.setPath(fsItem.getDavUri());
					query.setOwner(localPath);

					if (isWithinFolder(this.session.getCurrentServer().getLocalPath(true), localPath)) {
						davClient.executeCommand("kDAVDirectoryTreeCommand", query, this, this);
					}

				} else {

					AlertDialog errAlertDialog = new AlertDialog.Builder(this)
					.create();
					errAlertDialog.setTitle(getString(R.string.title_error));
					errAlertDialog
					.setMessage(getString(R.string.msg_error_no_storage));
					errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok), new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							});
					errAlertDialog.show();

				}

				result = super.onContextItemSelected(item);
				break;
			case R.id.remoteCancelMenu:

				result = true;
				break;
			// Downloads into the server's local folder; onSuccess then opens the file.
			case R.id.remoteLocalViewResource:

				//execute a download command
				String localPath =  StringUtil.joinPath(
						this.session.getCurrentServer().getLocalPath(true),
						fsItem.getName());

				//download the file
				DavResult query = new DavResult();
				query.setPath(fsItem.getDavUri());
				query.setOwner(localPath);

				if (isWithinFolder(this.session.getCurrentServer().getLocalPath(true), localPath)) {
					davClient.executeCommand("kDAVDownloadResourceCommand", query, this, this);
				}

				result = true;

				break;
			// Same download, but onSuccess offers the file to a send chooser.
			case R.id.remoteSendResource:

				//execute a download command
				localPath =  StringUtil.joinPath(
						this.session.getCurrentServer().getLocalPath(true),
						fsItem.getName());

				//download the file
				query = new DavResult();
				query.setPath(fsItem.getDavUri());
				query.setOwner(localPath);

				if (isWithinFolder(this.session.getCurrentServer().getLocalPath(true), localPath)) {
					davClient.executeCommand("kDAVDownloadAndSendResourceCommand", query, this, this);
				}

				result = true;

				break;

			// Same download, but onSuccess attaches the file to a mail intent.
			case R.id.remoteEmailResource:

				//execute a download command
				localPath =  StringUtil.joinPath(
						this.session.getCurrentServer().getLocalPath(true),
						fsItem.getName());

				//download the file
				query = new DavResult();
				query.setPath(fsItem.getDavUri());
				query.setOwner(localPath);

				if (isWithinFolder(this.session.getCurrentServer().getLocalPath(true), localPath)) {
					davClient.executeCommand("kDAVDownloadAndEmailResourceCommand", query, this, this);
				}

				result = true;

				break;

			case R.id.remoteDownloadResource:

				//execute a download command
				session.updateStorageState();
				// The confirmation dialog's DownloadClickListener performs the download; storage
				// that is not writable gets an error dialog instead.
				if (session.isStorageWritable()) {

					//ask the user to confirm the download
					alertDialog = new AlertDialog.Builder(this)
					.create();
					alertDialog.setTitle(getString(R.string.title_confirmation));
					alertDialog.setMessage(getString(R.string.msg_sure_download));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_download),
							new DownloadClickListener(this, fsItem));
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							getString(R.string.button_cancel),
							new RemoteLaterListener(this));
					alertDialog.show();

				} else {

					AlertDialog errAlertDialog = new AlertDialog.Builder(this)
					.create();
					errAlertDialog.setTitle(getString(R.string.title_error));
					errAlertDialog
					.setMessage(getString(R.string.msg_error_no_storage));
					errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok), new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							});
					errAlertDialog.show();

				}

				result = super.onContextItemSelected(item);
				break;
			// Play on an audio row starts the playlist of it and the audio files after it (a row
			// click plays the one file in MediaBrowser).
			case R.id.remotePlayResource:
				if (fsItem.isAudio()) {

					Intent intent1 = new Intent(this,
							AudioPlaylistActivity.class);
					ArrayList<FSItem> audioFiles = new ArrayList<FSItem>();
					// Scans from the chosen row to the end of the list and keeps only audio rows.
					// Example: audio at index 3, a folder at 4 and audio at 5 give a two-track
					// playlist.
					for (int i = index; i < adapter.getCount(); i++) {
						FSItem audio = (FSItem) adapter.getItem(i);
						if (audio != null && audio.isAudio()) {
							audioFiles.add(audio);
						}
					}
					intent1.putParcelableArrayListExtra("AudioFiles", audioFiles);
					this.startActivity(intent1);

				}
				result = true;

				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}

		}
		return result;

	}

	@Override
	public void warn(String command, Object response) {
		if (command.equals("kDAVDirectoryListCommand")) {



			if (response != null
					&& response.getClass().equals(String.class)) {


				String text = (String) response;
				if (text.startsWith("http://")
						|| text.startsWith("https://")) {

					if (!text.endsWith("/")) {
						text += "/";
					}

					// set the new uri
					this.davRequest.setPath(text);
					this.rootUri = this.davRequest.getPath();

					// get the credentials for this site
					AppSettings.getInstance().setAuthScheme(null);
					davClient
					.setCredentials2(davClient.getUsername(), davClient.getPassword());
					// update the uri
					this.session.getCurrentServer().setRootUri(text);
					davClient
					.setServerUri(this.session.getCurrentServer()
							.getUrl());

				}
			}
		}

	}

	/**
	 * Builds a new drop-down adapter from the search results each time they change, using the
	 * thumbnail setting.
	 */
	@Override
	public void onResultsChanged() {

		SearchItemAdapter madapter = new SearchItemAdapter(this,
				R.layout.search_row, this.searchSource.fsItems);
		madapter.setLoadThumbnails(AppSettings.getInstance()
				.isShowImageThumbs());
		this.searchView.setAdapter(madapter);

	}

	/**
	 * A client-certificate error opens a masked passphrase prompt answered in onPasswordEntered. A
	 * listing error first follows a redirect like warn does, then retries or prompts for
	 * credentials.
	 */
	@Override
	public void error(String command, Object response) {
		if (command.equals("kClientCertRequired")) {
			PasswordDialog passwordDialog = new PasswordDialog(this, this,
					"kClientCertRequired", getString(R.string.title_passphrase_required_certificate),
					getString(R.string.msg_passphrase_required_certificate));
			passwordDialog.setPositiveLabel(getString(R.string.button_ok));
			passwordDialog.maskInput();
			passwordDialog.show();

		}else if(command.equals("kDAVDirectoryListCommand")){

			if (response != null
					&& response.getClass().equals(String.class)) {


				String text = (String) response;
				if (text.startsWith("http://")
						|| text.startsWith("https://")) {

					if (!text.endsWith("/")) {
						text += "/";
					}

					// set the new uri
					this.davRequest.setPath(text);
					this.rootUri = this.davRequest.getPath();

					// get the credentials for this site
					AppSettings.getInstance().setAuthScheme(null);
					davClient
					.setCredentials2(davClient.getUsername(), davClient.getPassword());
					// update the uri
					this.session.getCurrentServer().setRootUri(text);
					davClient
					.setServerUri(this.session.getCurrentServer()
							.getUrl());

				}
			}

			// Nothing happens when the username or password is null. With both stored and
			// non-empty, attempt counts 0 and 1 simply retry, count 2 switches to basic
			// credentials and retries, and count 3 shows the prompt. Empty credentials show the
			// prompt at once. Showing the prompt resets the count to 0, and the increment below
			// makes it 1.
			if(davClient != null && davClient.getPassword() != null && davClient.getUsername() != null){
				boolean hasCredentials = (davClient.getPassword().length() > 0 && davClient.getUsername().length() > 0);

				//retry with the cached credentials before prompting the user
				if(this.authAttempts > 2 || !hasCredentials){
					if(!this.isFinishing()){
						AuthDialog authDialog = new AuthDialog(this, this, "AuthPrompt",
								getString(R.string.title_authentication), "");
						authDialog.setPassword(this.davClient.getPassword());
						authDialog.setUsername(this.davClient.getUsername());
						authDialog.setPositiveLabel(getString(R.string.button_authenticate));
						authDialog.show();
					}

					this.authAttempts = 0;
				}else{

					if(hasCredentials){
						if(this.authAttempts == 2){
							this.davClient.setBasicCredentials(
									davClient.getUsername(), davClient.getPassword()
									);
						}
						this.refreshList();
					}
				}

				this.authAttempts++;
			}


		}

	}

	/**
	 * Handles returning screens by request code only on RESULT_OK; any other result matters only
	 * for the camera, whose placeholder file is removed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAPTURE_IMAGE) {


				// The default name uses the US locale so its digits are always ASCII, in the form
				// camera-yyyyMMdd_HHmmss.jpg.
				String filePath = this.cameraImageUri.getPath();
				if (filePath != null) {
					String defaultName = "camera-"
							+ new SimpleDateFormat("yyyyMMdd'_'HHmmss",
									Locale.US).format(new Date()) + ".jpg";

					PasswordDialog passwordDialog = new PasswordDialog(this,
							this, "kDAVUploadResourceCommand",
							getString(R.string.title_upload_image),
							getString(R.string.msg_enter_new_name));
					passwordDialog.setInitialValue(filePath);
					passwordDialog.setHint(defaultName);
					passwordDialog.setText(defaultName);
					passwordDialog.setPositiveLabel(getString(R.string.button_upload));
					passwordDialog.show();

					//all done
				}

			} else if (requestCode == REQUEST_PICK_IMAGE) {
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column. The cursor is closed in finally before the naming dialog opens, and any
				// failure is only logged.
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {

					/* picked something */
					try {
						Cursor cursor = getContentResolver().query(
								selectedImageUri, null, null, null, null);
						if (cursor != null) {
							String filePath;
							try {
								cursor.moveToFirst();

								filePath = cursor.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
							PasswordDialog passwordDialog = new PasswordDialog(
									this,
									this,
									"kDAVUploadResourceCommand",
									getString(R.string.title_upload_image),
									getString(R.string.msg_enter_new_name));
							passwordDialog.setInitialValue(filePath);
							passwordDialog.setText(StringUtil
									.getBaseName(filePath));
							passwordDialog.setPositiveLabel(getString(R.string.button_upload));
							passwordDialog.show();
							//all done
						}

					} catch (Exception ex) {
						Log2.error("IMG", ex.toString());
					}

				}
			}else if(requestCode == REQUEST_CHOOSE_FILE){
				// FileChooser returns either a single "filePath", which goes straight to the
				// naming dialog, or a "fileList", which needs one confirmation for all files.
				if(data.getExtras().containsKey("filePath")){
					String filePath = data.getExtras().getString("filePath");
					//got something
					PasswordDialog passwordDialog = new PasswordDialog(
							this,
							this,
							"kDAVUploadResourceCommand",
							getString(R.string.title_upload_file),
							getString(R.string.msg_enter_new_name));
					passwordDialog.setInitialValue(filePath);
					passwordDialog.setText(StringUtil
							.getBaseName(filePath));
					passwordDialog.setPositiveLabel(getString(R.string.button_upload));
					passwordDialog.show();
				}else{

					//multiple files; prompt them to confirm
					ArrayList<String> fileList = data.getExtras().getStringArrayList("fileList");
					if(fileList.size() > 0){
						AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
						alertDialog.setTitle(getString(R.string.title_confirmation));
						alertDialog.setMessage(getString(R.string.msg_sure_upload_multi_resource));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.button_upload),
								new MultiUploadClickListener(this, fileList));
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.button_cancel),
								new RemoteDismissListener(this));
						alertDialog.show();
					}
				}
			}else if(requestCode == REQUEST_MOVE_FOLDER){
				// The returned tag is the row index sent in onItemAction and rootURI is the
				// destination folder picked by the user.
				if(data.getExtras() != null && data.getExtras().containsKey("tag")){
					String rootURI = data.getExtras().getString("rootURI");

					//get the selected index
					int tag = data.getExtras().getInt("tag");

					ListAdapter adapter = this.getListView().getAdapter();
					if (adapter != null) {
						FSItem item = (FSItem) adapter.getItem(tag);

						//ask the user to confirm the move
						AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
						alertDialog.setTitle(getString(R.string.title_confirmation));
						alertDialog.setMessage(getString(R.string.msg_sure_move));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.button_move),
								new MoveClickListener(this, item, rootURI));
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.button_cancel),
								new RemoteSkipListener(this));
						alertDialog.show();

					}
				}
			}else if(requestCode == REQUEST_MULTI_PICK){
				// Files chosen in the multi-image picker are uploaded together after one
				// confirmation.
				if(data.getExtras() != null &&
						data.getExtras().containsKey("fileList")){
					ArrayList<String> fileList = data.getExtras().getStringArrayList("fileList");
					if(fileList.size() > 0){
						AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
						alertDialog.setTitle(getString(R.string.title_confirmation));
						alertDialog.setMessage(getString(R.string.msg_sure_upload_multi_resource));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.button_upload),
								new MultiUploadConfirmListener(this, fileList));
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.button_cancel),
								new RemoteCloseListener(this));
						alertDialog.show();
					}
				}
			}
		} else {

			// A cancelled capture leaves the empty placeholder file made by captureCamera; it is
			// deleted and the URI cleared, and any exception is swallowed.
			if (requestCode == REQUEST_CAPTURE_IMAGE) {
				try {
					String filePath = cameraImageUri.getPath();

					File tempFile = new File(filePath);
					if (tempFile.exists()) {
						tempFile.delete();
					}

					cameraImageUri = null;
				} catch (Exception ex) {
					;
				}
			}
		}

	}

	/**
	 * When the setting is on and the first real row (list position 1, after the header) is "..",
	 * back clicks that row to list the parent folder. Otherwise, or on any exception, the default
	 * back behavior runs.
	 */
	@Override
	public void onBackPressed(){
		boolean handled = false;

		//choose the parent entry in the list
		if(this.showParentNav){
			if(this.getListView() != null && this.getListView().getAdapter() != null &&
					this.getListView().getAdapter().getCount() > 0){
				try{

					FSItem item = (FSItem)this.getListView().getAdapter().getItem(1);
					if((item != null && item.getName() == null) || item.getName().equals("..")){

						handled = true;
						this.getListView().performItemClick(this.getListView(), 1, this.getListView().getItemIdAtPosition(1));
						handled = true;
					}
				}catch(Exception e){}
			}
		}

		if(handled == false){
			super.onBackPressed();
		}
	}

	/**
	 * Builds the search header and list listeners, then sets the request path from the intent
	 * extras. No listing is started here; onResume starts it because the list is still empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_browser);



		searchView = new AutoCompleteTextView(this);
		searchView.setDropDownBackgroundResource(R.color.searchBackground);
		searchView.setHint("search for file");
		// The drop-down appears once at least two characters are typed.
		searchView.setThreshold(2);
		searchView
		.setOnFocusChangeListener(new PathFieldFocusListener(this));
		searchView
		.setOnItemClickListener(new SearchResultClickListener(this));
		searchView.addTextChangedListener(new SearchTextWatcher(this));
		searchView.setVisibility(View.GONE);


		LinearLayout topLayout = new LinearLayout(this);
		{
			topLayout.setOrientation(LinearLayout.VERTICAL);
			topLayout.setLayoutParams(new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			topLayout.addView(searchView);
		}
		// Added before any adapter is set, which older list views require. Its null data and false
		// selectable flag keep position 0 from counting as an item or taking clicks.
		this.getListView().addHeaderView(topLayout, null, false);

		//disable highlighting the list item
		this.getListView().setSelector(android.R.color.transparent);

		//long press handler
		this.getListView().setOnTouchListener(
				new ListTouchListener(this));
		this.getListView().setOnItemLongClickListener(
				new ItemLongClickListener(this));
		this.getListView().setLongClickable(true);


		HashMap options = new HashMap();

		//set sort order
		options.put("sortOrder", this.sortOrder);

		this.davRequest.setHeaders(options);

		if (currentFolderName == null) {
			// Extras from the launching intent are required here; rootURI becomes both the current
			// and the initial root.
			Bundle extras = getIntent().getExtras();
			currentFolderName = extras.getString("currentFolderName");
			rootUri = extras.getString("rootURI");
			this.initialRootUri = this.rootUri;
		}

		if (rootUri != null) {

			//show the current name in the title
			this.setTitle(this.currentFolderName);

			//load the root path
			this.davRequest.setPath(this.rootUri);
		}


		if(AppSettings.getInstance().getRootPath() != null){
		}

		this.session = AppSettings.getInstance();

		if (this.session.getCurrentServer() != null) {
			// Reloads the current server record before showParentNav reads the back-navigation
			// setting from session.
			this.session.getCurrentServer().reload();
		}
		
		this.showParentNav = this.session.isBackPreviousFolder();
	}

	/**
	 * Picks the menu by item type: folders get the folder menu, audio files the media menu, and
	 * other files the file menu. The position is a list position and the list's own adapter
	 * includes the header, so the two line up.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListAdapter adapter = this.getListView().getAdapter();
		if (adapter != null) {
			FSItem fsItem = (FSItem) adapter
					.getItem(adapterMenuInfo.position);
			menu.setHeaderTitle(getString(R.string.title_actions));

			MenuInflater inflater = this.getMenuInflater();
			if (fsItem.isDirectory()) {
				inflater.inflate(R.menu.remote_dir_options, menu);
			} else {
				if (fsItem.isAudio()) {
					inflater.inflate(R.menu.remote_media_file_options,
							menu);
				} else {
					inflater.inflate(R.menu.remote_file_options, menu);
				}
			}

			menu.setHeaderIcon(R.drawable.icon);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Navigation to ".." or into a folder only sets the request path and lists it; the title
		// changes when the listing succeeds.
		FSItem fsItem = (FSItem) l.getItemAtPosition(position);

		if (fsItem.getName().equals("..")) {
			//go to the new path
			this.davRequest.setPath(fsItem.getDavUri());

			Log2.info(LOG_TAG, "Trying to go to " + this.rootUri);

			//refresh the file list
			this.refreshList();

		} else {

			if (fsItem.isDirectory()) {
				//go to the new path
				this.davRequest.setPath(fsItem.getDavUri());

				//refresh the file list
				this.refreshList();

			} else {

				// File types are checked in this order and the first match wins, so markdown never
				// reaches the text check. A PDF goes to the built-in viewer only when it is not
				// disabled; otherwise it falls through to the later checks.
				if(fsItem.isMarkdown()){
					showMarkdown(fsItem.getDavUri());
				}else{
					//check for PDF
					if(fsItem.isPdf() && !session.isBuiltinPdfViewerDisabled()){
						showUnformatted(fsItem.getDavUri());
					}else if(fsItem.isCsv()){
						showPlainText(fsItem.getDavUri());
					}else if(fsItem.isText()) {
						// show syntax highlighted
						showSourceCode(fsItem.getDavUri());
					}else if(fsItem.isImage()) {
						// show image
						showImage(fsItem.getDavUri());
					}else if(fsItem.isEpub()){
						openEpub(fsItem.getDavUri());
					}else if(fsItem.isOpenDocument()){
						openDocument(fsItem.getDavUri());
					}else if(fsItem.isMapFile()){
						openMap(fsItem.getDavUri());
					}else if(fsItem.isHtml()){
						showUnformatted(fsItem.getDavUri());
					}else if(fsItem.isDocx()){
						openDocument(fsItem.getDavUri());
					}else if (fsItem.isAudio()) {
						// launch internal media player
						Intent intent = new Intent(this,
								MediaBrowser.class);
						// The media player gets the client's username and password as extras
						// because it fetches the stream itself.
						intent.putExtra("mediaPath", fsItem.getDavUri());
						intent.putExtra("username",
								this.davClient.getUsername());
						intent.putExtra("password",
								this.davClient.getPassword());
						this.startActivity(intent);

					}else if (fsItem.isVideo()) {
						// launch internal media player
						Intent intent = new Intent(this,
								MediaBrowser.class);
						intent.putExtra("mediaPath", fsItem.getDavUri());
						intent.putExtra("username",
								this.davClient.getUsername());
						intent.putExtra("password",
								this.davClient.getPassword());
						this.startActivity(intent);
					} else {
						//execute a view command
						String localPath =  StringUtil.joinPath(
								this.session.getCurrentServer().getLocalPath(true),
								fsItem.getName());

						//download the file
						DavResult query = new DavResult();
						query.setPath(fsItem.getDavUri());
						query.setOwner(localPath);

						if (isWithinFolder(this.session.getCurrentServer().getLocalPath(true), localPath)) {
							davClient.executeCommand("kDAVDownloadResourceCommand", query, this, this);
						}
					}
				}

			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean $return = false;

		// A null item is reported as handled without doing anything.
		if (item == null) {
			$return = true;
		}else{

			switch (item.getItemId()) {
			case android.R.id.home:
			{
				// Clearing the top returns to the existing WebDAVNav screen rather than stacking a
				// new one.
				Intent mainIntent = new Intent(this, WebDAVNav.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		                Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(mainIntent);
				return true;
			}
			case R.id.mnuNewfolder:
			{
				PasswordDialog passwordDialog = new PasswordDialog(
						this,
						this,
						"kDAVCreateDirectoryCommand",
						getString(R.string.title_new_folder),
						getString(R.string.msg_new_folder));
				passwordDialog.setPositiveLabel(getString(R.string.button_create));
				passwordDialog.show();
			}

			$return = true;

			break;
			case R.id.mnuRefresh:
				this.refreshList();
				$return = true;
				break;
			case R.id.remoteMultiDownloadResource:

				//ask the user to confirm the multi-download
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
				alertDialog.setTitle(getString(R.string.title_confirmation));
				alertDialog.setMessage(getString(R.string.msg_sure_multi_download));
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_download),
						new DownloadAllClickListener(this));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.button_cancel),
						new BrowserDismissListener(this));
				alertDialog.show();
				$return = true;
				break;
			case R.id.remoteSelectAll:

				// Adds every file row, not folders, to the selection; the header's null entry is
				// skipped. The listing is fetched again so the rows are redrawn as checked.
				ListAdapter adapter = this.getListView().getAdapter();
				if (adapter != null) {
					FSItem fsItem;
					int count = adapter.getCount();

					for (int i = 0; i < count; i++) {
						fsItem = (FSItem) adapter.getItem(i);
						if (fsItem != null && !fsItem.isDirectory()) {
							String key = StringUtil.normalizeUrl(fsItem
									.getDavUri());
							if (!this.selectedItems.containsKey(key)) {
								this.selectedItems.put(key, fsItem);
							}
						}
					}

					this.refreshList();
				}

				$return = true;
				break;
			case R.id.remoteMultiDeselect:
				selectedItems.clear();
				this.refreshList();
				$return = true;
				break;
			case R.id.remoteMultiDelete:

				//prompt the user for a multi-delete
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.title_confirmation));
				alertDialog.setMessage(getString(R.string.msg_sure_delete_multi_resource));
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_delete),
						new DeleteConfirmListener(this));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.button_cancel),
						new BrowserCancelListener(this));
				alertDialog.show();

				$return = true;
				break;
			case R.id.remoteMultiOpen:

				String key;
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				ArrayList<Uri> uris = new ArrayList<Uri>();

				for (Object x : selectedItems.keySet()) {
					key = (String) x;
					FSItem fsItem = selectedItems
							.get(key);


					Uri u = Uri.parse(fsItem.getDavUri());
					uris.add(u);


				}
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				emailIntent.setType("*/*");
				startActivity(Intent.createChooser(emailIntent, "Open URLs with..."));
				$return = true;

				break;
			case R.id.remoteBookmarks: {

				new BookmarkDialog(this, this, this.initialRootUri, this.rootUri).show();
				$return = true;
				break;
			}
			case R.id.mnuPhoto:
				
				startActivityForResult(new Intent(this, MultiImagePickerActivity.class), 
						REQUEST_MULTI_PICK);
				$return = true;
				break;
			case R.id.mnuCamera:

				captureCamera();
				$return = true;
				break;
			case R.id.mnuUploadFile:
				this.session.updateStorageState();
				// A read-only mount is enough, since the chosen file is only read for upload.
				if (session.isStorageWritable() || session.isStorageReadOnly()) {
					
					chooseLocalFile();
					
				} else {

					Toast.makeText(this,
							getString(R.string.msg_error_no_storage), Toast.LENGTH_SHORT).show();
				}
				$return = true;
				break;
			case R.id.mnuLocalStorage: {

				this.session.updateStorageState();
				if (session.isStorageWritable() || session.isStorageReadOnly()) {
					// The local browser opens at the server's download folder and gets the current
					// remote path so it can return to it.
					this.localStorageManager.setCurrentFolder(this.session
							.getCurrentServer().getLocalPath(true));

					String currentFolder = this.session.getCurrentServer().getLocalPath(true);
					String rootFolderName = this.session.getCurrentServer().getCommonName();

					//start local browser
					Intent intent = new Intent(this,
							LocalBrowser.class);
					intent.putExtra(
							"currentFolderName",
							StringUtil.getBaseName(currentFolder));
					intent.putExtra("rootFolder", currentFolder);
					intent.putExtra("rootURI", davRequest.getPath());
					this.startActivity(intent);

				} else {

					AlertDialog errAlertDialog = new AlertDialog.Builder(this)
					.create();
					errAlertDialog.setTitle(getString(R.string.title_error));
					errAlertDialog.setMessage(getString(R.string.msg_error_no_storage));
					errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok), new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							});
					errAlertDialog.show();

				}
				$return = true;
			}

			break;
			case R.id.openWithUploadFile:

				// The path comes from AppSettings' root path; the menu item exists only when that
				// path is set, as onPrepareOptionsMenu removes it otherwise.
				String localPath = AppSettings.getInstance().getRootPath();
				PasswordDialog passwordDialog = new PasswordDialog(
						this,
						this,
						"kDAVUploadResourceCommand",
						getString(R.string.title_upload_file),
						getString(R.string.msg_enter_new_name));
				passwordDialog.setInitialValue(localPath);
				passwordDialog.setText(StringUtil
						.getBaseName(localPath));
				passwordDialog.setPositiveLabel(getString(R.string.button_upload));
				passwordDialog.show();
				//all done
				$return = true;
				break;
			case R.id.remoteSearch:

				// The text is cleared whether the field is being shown or hidden; showing it also
				// scrolls to the top, where the header sits.
				this.searchView.setText("");

				//toggle visibility
				if (this.searchView.getVisibility() == View.GONE) {
					this.searchView.setVisibility(View.VISIBLE);
					//scroll to top
					this.getListView().smoothScrollToPosition(0);

				} else {
					this.searchView.setVisibility(View.GONE);
				}
				$return = true;
				break;
			case R.id.mnuSlideshow: {

				this.startSlideShow();

			}
			$return = true;
			break;
			case R.id.mnuSortByFilename:

				// Sort codes sent in the request header: 0 by name, 1 by size, 2 by date.
				this.sortOrder = 0;
				this.refreshList();
				Toast.makeText(this, 
						getString(R.string.menu_sort_by_filename), 
						Toast.LENGTH_SHORT).show();
				$return = true;
				break;
			case R.id.mnuSortByDate:
				this.sortOrder = 2;

				this.refreshList();

				Toast.makeText(this, 
						getString(R.string.menu_sort_by_date), 
						Toast.LENGTH_SHORT).show();
				$return = true;
				break;
			case R.id.mnuSortByFileSize:
				this.sortOrder = 1;

				this.refreshList();

				Toast.makeText(this, 
						getString(R.string.menu_sort_by_filesize), 
						Toast.LENGTH_SHORT).show();
				$return = true;
				break;
			default:
				$return = super.onOptionsItemSelected(item);
				break;

			}
		}

		return $return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the app object, which onResume balances with onActivityResumed.
		WebDAVNavApp.onActivityPaused();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every call: a non-empty selection gets the multi-select menu
		// without sort items, otherwise the tool menu plus sort items.
		int itemCount = this.selectedItems.size();   
		menu.clear();
		
		if(itemCount > 0){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.multi_remote_options, menu);
		}else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.remote_tool_options, menu);

			if (AppSettings.getInstance().getRootPath() == null) {
				menu.removeItem(R.id.openWithUploadFile);
			}
			
			this.addSortMenuItems(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resumed activity to the app object before anything else runs.
		WebDAVNavApp.onActivityResumed(this);

		
		try {
			// Lists only when nothing is loaded yet, so returning from a viewer keeps the current
			// list and scroll position.
			if (rootUri != null) {
				ListAdapter adapter = this.getListView().getAdapter();
				if (adapter == null || adapter.getCount() == 0) {
					this.refreshList();
				}
			}

			if (session == null) {
				session = AppSettings.getInstance();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the title and current folder under the same keys the launching intent uses.
		outState.putSerializable("currentFolderName", currentFolderName);
		outState.putSerializable("rootURI", rootUri);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Closes this screen when a root path is set and getShowHidden is true.
		if (AppSettings.getInstance().getRootPath() != null
				&& AppSettings.getInstance().getShowHidden()) {
			finish();
		}

	}

	/**
	 * Toolbar buttons mirror the menu actions and give haptic feedback first; the photo button
	 * here opens the single-image picker, while the menu's photo item opens the multi-image
	 * picker.
	 */
	public void onToolClick(View view) {

		ImageButton button = (ImageButton) view;
		button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		switch (button.getId()) {

		case R.id.tool_newfolder:
			PasswordDialog passwordDialog = new PasswordDialog(
					this,
					this,
					"kDAVCreateDirectoryCommand",
					getString(R.string.title_new_folder),
					getString(R.string.msg_new_folder));
			passwordDialog.setPositiveLabel(getString(R.string.button_create));
			passwordDialog.show();
			break;
		case R.id.tool_refresh:
			this.refreshList();
			break;
		case R.id.tool_photo:
			this.pickImage();
			break;
		case R.id.tool_multiphoto:
			startActivityForResult(new Intent(this, MultiImagePickerActivity.class), 
					REQUEST_MULTI_PICK);
			break;
		case R.id.tool_camera:
			this.captureCamera();
			break;
		case R.id.tool_file_resource:
			this.session.updateStorageState();
			if (session.isStorageWritable() || session.isStorageReadOnly()) {
				
				chooseLocalFile();
				
			} else {

				Toast.makeText(this,
						getString(R.string.msg_error_no_storage), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tool_slideshow:
			this.startSlideShow();
			break;
		case R.id.tool_localstorage: {

			this.session.updateStorageState();
			// Mirrors the local-storage menu item: opens LocalBrowser at the download folder, or
			// shows an error dialog when storage is not available.
			if (session.isStorageWritable() || session.isStorageReadOnly()) {
				this.localStorageManager.setCurrentFolder(this.session
						.getCurrentServer().getLocalPath(true));

				String currentFolder = this.session.getCurrentServer().getLocalPath(true);
				String rootFolderName = this.session.getCurrentServer().getCommonName();

				//start local browser
				Intent intent = new Intent(this,
						LocalBrowser.class);
				intent.putExtra(
						"currentFolderName",
						StringUtil.getBaseName(currentFolder));
				intent.putExtra("rootFolder", currentFolder);
				intent.putExtra("rootURI", davRequest.getPath());
				this.startActivity(intent);

			} else {

				AlertDialog errAlertDialog = new AlertDialog.Builder(this)
				.create();
				errAlertDialog.setTitle(getString(R.string.title_error));
				errAlertDialog.setMessage(getString(R.string.msg_error_no_storage));
				errAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				errAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.button_ok), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}

						});
				errAlertDialog.show();

			}
		}

		break;
		default:
			break;

		}

	}

}
