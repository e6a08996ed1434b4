/*
 * Lets the user browse folders on a WebDAV server and return the chosen one. The start folder,
 * root folder name, root URI and a caller tag come from intent extras, and saved state can
 * override the folder and URI. Each navigation sets davRequest's path and calls listDirectory.
 * Results come back through the EventSink callbacks: onSuccess fills the list, onError falls back
 * to the server URL on 404, and error and warn adopt redirect URIs, with error also retrying
 * credentials. The select button returns currentFolderName, rootURI and tag as the result. A
 * toolbar action creates a folder and then relists.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.widgets.FileAdapter;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.AuthDialog;
import net.ixvelix.webdisk.views.AuthDialogListener;
import net.ixvelix.webdisk.views.PasswordDialog;
import net.ixvelix.webdisk.views.PasswordDialogListener;

import org.apache.http.auth.AuthScheme;

public class RemoteFolderChooser extends ListActivity implements View.OnClickListener, EventSink, AuthDialogListener, PasswordDialogListener {
	
	/**
	 * Title used when currentFolderName is null or empty.
	 */
	private String rootFolderName = null;
	private String currentFolderName = null;
	/**
	 * URI of the folder now listed. It is also the parent for new folders and is returned to the
	 * caller.
	 */
	private String rootURI = null;
	private WebDavClient davClient = WebDavClient.getInstance();
	/**
	 * Reused for every listing; only its path changes between requests, and onCreate sets its
	 * dirOnly header once.
	 */
	private DavResult davRequest = new DavResult();
	/**
	 * Passed through unchanged to the result; it stays -1 only until the extras are read.
	 */
	private int tag = -1;
	private AppSettings serverManager = null;
	private TextView folderNameView = null;
	
	// Basic Auth
	private int authAttempts = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.remote_folder_chooser);
		this.getListView().setFastScrollEnabled(true);
		
		// On a new instance this field is always null, so the extras are always read and must be
		// present.
		if(this.currentFolderName == null) {
			Bundle extras = this.getIntent().getExtras();
			this.currentFolderName = extras.getString("currentFolderName");
			this.rootFolderName = extras.getString("rootFolderName");
			this.rootURI = extras.getString("rootURI");
			this.tag = extras.getInt("tag");
		}
		// Saved state overrides only the folder name and URI. The tag and rootFolderName come from
		// the extras again.
		if(savedInstanceState != null) {
			this.currentFolderName = (String)savedInstanceState.getSerializable("currentFolderName");
			this.rootURI = (String)savedInstanceState.getSerializable("rootURI");
		}

		// Without a root URI the request path stays unset for the first listing.
		if(this.rootURI != null) {
			this.setTitle(this.currentFolderName);
			
			this.davRequest.setPath(this.rootURI);
		}
		
		this.folderNameView = (TextView)this.findViewById(R.id.txtCurrentFolder);

		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("dirOnly", true);
		davRequest.setHeaders(headers);
		
		this.serverManager = AppSettings.getInstance(); 
		((Button)this.findViewById(R.id.button_selectFolder)).setOnClickListener(this);
		
		this.listDirectory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}
	
	
	/**
	 * Only ".." and directory rows react; taps on files do nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		FSItem item = (FSItem)this.getListAdapter().getItem(position);
		
		// [..] moves up to the parent folder
		if(item.getName().equals("..")) {
			String destPath = item.getDavUri();
			// The title name is derived from the parent URI's last segment, since the ".." row's
			// own name is just "..".
			this.currentFolderName = StringUtil.getFileNameFromUrlString(destPath);
			this.rootURI = item.getDavUri();
			this.davRequest.setPath(this.rootURI);
			
			this.listDirectory();
			
		} else if(item.getFileType().equals("NSFileTypeDirectory")) {
			this.currentFolderName = item.getName();
			this.rootURI = item.getDavUri();
			this.davRequest.setPath(this.rootURI);
			this.listDirectory();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("currentFolderName", this.currentFolderName);
		outState.putSerializable("rootURI", this.rootURI);
	}
	
	/**
	 * Does nothing once the activity is finishing, so no dialog is shown on a closing window.
	 * After a 404 fallback, currentFolderName is null and onSuccess titles the list with
	 * rootFolderName. The rootURI comparison keeps the fallback from looping when the server URL
	 * itself returns 404. Any dialog message is obj cast to String.
	 */
	@Override
	public void onError(String action, int statusCode, Object obj) {
		if(!this.isFinishing()) {
			boolean showError = true;
			switch(statusCode) {
			case 404:
				// Folder not found: fall back to the current server's URL once
				if(this.serverManager.getCurrentServer() != null) {
					String serverUrl = this.serverManager.getCurrentServer().getUrl();
					if(!this.rootURI.equals(serverUrl)) {
						this.rootURI = serverUrl;
						this.currentFolderName = null;
						this.davRequest.setPath(this.rootURI);
						this.listDirectory();
						showError = false;
					}
				}
				break;
			}
			
			if(showError) {
				AlertDialog adialog = new AlertDialog.Builder(this).create();
				adialog.setTitle(this.getString(R.string.title_error));
				adialog.setMessage((String)obj);
				adialog.setIcon(android.R.drawable.ic_dialog_alert);
				adialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new FolderChooserNoOpListener(this));
				adialog.show();
			}
		}
	}
	
	/**
	 * Trace with stored credentials: the first and second errors retry as they are (authAttempts
	 * 0→1, then 1→2). The third switches to basic credentials and retries (2→3). The fourth finds
	 * 3, shows the AuthDialog and resets to 0, and the final increment leaves 1. With empty
	 * credentials the dialog shows at once. If the client has a null username or password, nothing
	 * happens. onSuccess leaves the counter unchanged.
	 */
	@Override
	public void error(String action, Object obj) {
		if(action.equals("kDAVDirectoryListCommand")) {
			// If it is a URI String, check for protocol, and use if available.
			if(obj != null && obj.getClass().equals(String.class)) {
				String newURI = (String)obj;
				if(newURI.startsWith("http://") || newURI.startsWith("https://")) {
					
					if(!newURI.endsWith("/")) {
						newURI += "/";
					}
					
					this.davRequest.setPath(newURI);
					
					// Read back from davRequest so rootURI matches whatever setPath stored.
					this.rootURI = this.davRequest.getPath();

					// Clears the stored auth scheme and sets the same credentials again before the
					// new URI is used.
					AppSettings.getInstance().setAuthScheme((AuthScheme) null);
					
					davClient.setCredentials2(davClient.getUsername(), davClient.getPassword());
					
					// Records the new root on the current server object. This needs a current
					// server, since there is no null check.
					this.serverManager.getCurrentServer().setRootUri(newURI);
					
					davClient.setClientTag(this.serverManager.getCurrentServer().getUrl());
				}
			}

			// Retry with the stored credentials (basic auth on the third try), then prompt
			if(this.davClient != null && this.davClient.getPassword() != null && this.davClient.getUsername() != null) {
				
				boolean hasCredentials = davClient.getPassword().length() > 0 && davClient.getUsername().length() > 0;
				
				if(authAttempts <= 2 && hasCredentials) {
					if(authAttempts == 2) {
						this.davClient.setBasicCredentials(davClient.getUsername(), davClient.getPassword());
					}
					this.listDirectory();
				} else {
					if(!this.isFinishing()) {
						AuthDialog authDialog = new AuthDialog(this, this, "AuthPrompt", this.getString(R.string.title_authentication),"");
						
						authDialog.setPassword(davClient.getPassword());
						authDialog.setUsername(davClient.getUsername());
						
						authDialog.setPositiveLabel(this.getString(R.string.button_authenticate));
						authDialog.show();	
					}
					authAttempts = 0;
				}
				authAttempts++;
			}
			
		}
	}
	
	
	
	/**
	 * Applies the same redirect handling as error(), but without retrying or relisting.
	 */
	@Override
	public void warn(String action, Object obj) {
		if(action.equals("kDAVDirectoryListCommand")) {

			if(obj != null) {
				// If it is a URI String, check for protocol, and use if available.
				if(obj.getClass().equals(String.class)) {
					String origPath = (String)obj;
					if(origPath.startsWith("http://") || origPath.startsWith("https://")) {

						String redirPath = origPath;
						if(!redirPath.endsWith("/")) {
							redirPath += "/";
						}
						
						this.davRequest.setPath(redirPath);
						
						this.rootURI = this.davRequest.getPath();

						AppSettings.getInstance().setAuthScheme((AuthScheme) null);
						
						davClient.setCredentials2(davClient.getUsername(), davClient.getPassword());
						
						this.serverManager.getCurrentServer().setRootUri(redirPath);
						
						davClient.setClientTag(this.serverManager.getCurrentServer().getUrl());
					}
					
				}
			}
		}
	}

	
	@Override
	public void onSuccess(String action, Object obj) {
		// "kDAVDirectoryListCommand", obj=ArrayList<FSItem>
		boolean executeChain = false;
		if(action.equals("kDAVDirectoryListCommand")) {
			// Unchecked cast. A null result leaves the previous list and title unchanged.
			ArrayList<FSItem> result = (ArrayList<FSItem>)obj;
			if(result != null) {
				// The label shows the full URI, while the title shows the folder name.
				this.folderNameView.setText(this.rootURI);
				
				if(this.currentFolderName != null && this.currentFolderName.length() > 0) {
					this.setTitle(this.currentFolderName);
				} else {
					this.setTitle(this.rootFolderName);
				}

				FileAdapter wfa = new FileAdapter(this, R.layout.file_row, result, this.serverManager.getDateFormat());
				setListAdapter(wfa);
			}
		}
		
		// A created folder shows a toast and then relists rootURI so the new folder appears.
		if(action.equals("kDAVCreateDirectoryCommand")) {
			executeChain = true;
			Toast.makeText(this, this.getString(R.string.folder_created), Toast.LENGTH_SHORT).show();
		}		

		if(executeChain) {
			this.listDirectory();
		}
	}
	
	/**
	 * Results come back through this activity's EventSink callbacks: onSuccess, onError, error
	 * and warn.
	 */
	private void listDirectory() {

		this.davClient.executeCommand("kDAVDirectoryListCommand", this.davRequest, this, this);
		
	}


	/**
	 * The select button is the only view that registers this listener in the code here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		intent.putExtra("currentFolderName", this.currentFolderName);
		intent.putExtra("rootURI", this.rootURI);
		intent.putExtra("tag", this.tag);
		
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	
	/**
	 * Only the new-folder tool is handled. It reuses PasswordDialog as a text prompt keyed
	 * "kDAVCreateDirectoryCommand", which onPasswordEntered checks.
	 */
	public void onToolClick(View v) {
		ImageButton toolButton = (ImageButton)v;
		toolButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		
		switch(toolButton.getId()) {
		case R.id.tool_newfolder:
			PasswordDialog pdialog = new PasswordDialog(this, this, "kDAVCreateDirectoryCommand", this.getString(R.string.title_new_folder), this.getString(R.string.msg_new_folder));
			pdialog.setPositiveLabel(this.getString(R.string.button_create));
			pdialog.show();
			break;

		}
	}
	
	/**
	 * The "AuthPrompt" key set in error() identifies this dialog. The credentials are applied and
	 * the listing retried before the optional save. Saving overwrites the current server's
	 * username and password and passes the server to updateServer.
	 */
	@Override
	public void onAuthSubmitted(AuthDialog authDialog, Integer which, String username, String password, Boolean saveAuth) {
		if(authDialog.url.compareTo("AuthPrompt") == 0) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				this.davClient.setCredentials2(username, password);
				this.listDirectory();
				
				if(saveAuth) {
					this.serverManager.getCurrentServer().setUsername(username);
					this.serverManager.getCurrentServer().setPassword(password);
					this.serverManager.updateServer(this.serverManager.getCurrentServer());
				}
			}
		}
	}

	/**
	 * Uses a separate request so davRequest's browsing path and headers stay untouched. The parent
	 * is rootURI and the new folder name travels as the owner value. An empty name does nothing.
	 */
	@Override
	public void onPasswordEntered(PasswordDialog dialog, Integer which, String value) {
		if(dialog.dialogKey.equals("kDAVCreateDirectoryCommand")) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				if(value.length() > 0) {
					DavResult newFolderRequest = new DavResult();
					newFolderRequest.setPath(this.rootURI);
					newFolderRequest.setOwner(value);
					this.davClient.executeCommand("kDAVCreateDirectoryCommand", newFolderRequest, this, this);
				}
			}
		}
		
	}
}
