/*
 * Edits one sync entry: its name, local folder, remote folder, direction, delete permission and
 * single-level flag, all held in a Sync object. onCreate takes the Sync from the intent extras or
 * builds a default for the current server, then binds the preference widgets and their listeners.
 * onResume gets the shared-preference editor and calls refreshFields, which copies the Sync into
 * stored preferences and widget summaries. User edits come back through onPreferenceChange and
 * onActivityResult into the Sync. Save stores it through AppSettings, and Preview runs SyncUtil
 * with this activity as listener, whose callbacks open the preview screen, show a dialog or finish
 * with RESULT_OK.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.models.Sync;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.SyncListener;
import net.ixvelix.webdisk.utils.SyncUtil;
import net.ixvelix.webdisk.utils.UrlCodec;

/**
 * One instance serves as the change listener for four preferences and as the SyncListener passed
 * to SyncUtil.preview.
 */
public class SyncEditActivity extends PreferenceActivity implements OnPreferenceChangeListener, SyncListener {

	/**
	 * Bound in onCreate by looking up the same keys that refreshFields writes to shared
	 * preferences.
	 */
	Preference localFolderPref;
	Preference remoteFolderPref;
	EditTextPreference syncNamePref;
	ListPreference syncDirectionPref;
	CheckBoxPreference allowDeletePref;
	CheckBoxPreference singleLevelPref;
	
	private static final String TAG = "SyncEditActivity";// log tag

	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult;
	 * REQUEST_PREVIEW is the one used here.
	 */
	private static final int REQUEST_LOCAL_FOLDER = 1;
	private static final int REQUEST_REMOTE_FOLDER = 2;
	private static final int REQUEST_PREVIEW = 3;
	
	/**
	 * Set in onResume; refreshFields needs editor to be non-null, so it is only called after the
	 * first resume.
	 */
	private SharedPreferences sharedPrefs = null;
	private SharedPreferences.Editor editor;
	
	private AppSettings syncStore;
	/**
	 * Current server, whose row id is stamped onto every Sync edited here.
	 */
	Site account;
	/**
	 * Entry being edited; each change alters it in memory only, until Save or Preview stores it.
	 */
	Sync sync = null;
	
    private TextView lastSyncLabel = null;
	
	/**
	 * Assigned only when Preview is chosen.
	 */
	private SyncUtil syncUtil = null;
	
	/**
	 * Constructor
	 */
	public SyncEditActivity() {
		syncStore = AppSettings.getInstance();
	}
	
	/**
	 * Writes the Sync into shared preferences first, so stored values match what the widgets show,
	 * then sets texts and summaries from the same fields.
	 */
	final void refreshFields() {
		// Set the values in the prefs
		if (sync.getName() != null && sync.getName().length() > 0) {
			editor.putString("sync_name", sync.getName());
		}
		else {
			// An empty or null name removes the key instead of storing an empty string.
			editor.remove("sync_name");
		}
		editor.putString("remote_folder", sync.getRemoteUri());
		editor.putString("local_folder", sync.getLocalUri());
		editor.putBoolean("allow_delete", sync.isAllowDelete());
		// Only level 1 counts as single level, so a stored level 2 would show as unchecked.
		editor.putBoolean("single_level", (sync.getLevel() == 1));
		editor.putString("sync_direction", sync.getTypeString());
		editor.commit();
		
		// The remote URI is decoded only for the summary; the Sync keeps the encoded form.
		final String remoteUri = sync.getRemoteUri();
		String decoded = null;
		try {
			decoded = UrlCodec.decode(remoteUri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform decoder if the UTF-8 decode throws.
			decoded = URLDecoder.decode(remoteUri);
		}
		syncNamePref.setText(sync.getName());
		syncNamePref.setSummary(sync.getName());
		localFolderPref.setSummary(sync.getLocalUri());
		remoteFolderPref.setSummary(decoded);
		syncDirectionPref.setSummary(sync.getTypeTitle(this));
		syncDirectionPref.setValue(sync.getTypeString());
		allowDeletePref.setChecked(sync.isAllowDelete());
		singleLevelPref.setChecked(sync.getLevel() == 1);

        lastSyncLabel.setText(getString(R.string.title_last_sync) + ": " + sync.getLastSyncLabel());

		// Update the preference screen
		((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onSyncIdle()
	 */
	@Override
	public void onSyncIdle() {
		Log2.debug(TAG, "syncFinished");

		// Idle ends the screen with RESULT_OK, the same result a finished preview gives.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onStatusMessage(java.lang.String)
	 */
	@Override
	public void onStatusMessage(String message) {
		Log2.debug(TAG, message);
	}
	
	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onSyncComplete(net.ixvelix.webdisk.utils.SyncUtil)
	 */
	@Override
	public void onSyncComplete(SyncUtil syncUtil) {
		Log2.debug(TAG, "syncFinished");
		// With changes, the preview screen opens, and its OK result finishes this one in
		// onActivityResult. With none, a dialog is shown whose OK button goes to
		// SyncEditFinishListener.
		if (syncUtil.hasChanges()) {
			Intent intent = new Intent(this, SyncPreviewActivity.class);
			startActivityForResult(intent, REQUEST_PREVIEW);
		}
		else {
	        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle(getString(R.string.title_confirmation));
            alertDialog.setMessage(getString(R.string.msg_no_sync_changes));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_ok), new SyncEditFinishListener(this));
	        alertDialog.show();			
		}
	}

	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onSyncFinished()
	 */
	@Override
	public void onSyncFinished() {
		// Only logs; the screen stays open.
		Log2.debug(TAG, "syncCancelled");
	}

	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onSyncError(java.lang.String)
	 */
	@Override
	public void onSyncError(String err) {
		Log2.debug(TAG, "syncError");
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.title_error));
        // The error text from SyncUtil is shown as given.
        alertDialog.setMessage(err);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_ok), new SyncDismissListener(this));              
        alertDialog.show();
	}

	/* (non-Javadoc)
	 * @see net.ixvelix.webdisk.utils.SyncListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.title_error));
        // The message says the server does not support sync; OK is handled by
        // OpenBrowserClickListener.
        alertDialog.setMessage(getString(R.string.msg_sync_not_supported_server));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_ok), new OpenBrowserClickListener(this));              
        alertDialog.show();	
	}

	/**
	 * After choosing a local or remote folder, or leaving the preview
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK is ignored, so cancelling a picker or the preview leaves
		// the Sync unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOCAL_FOLDER) {
				String localUri = data.getExtras().getString("filePath");
				final int selectMode = data.getExtras().getInt("tag"); 
				localUri = StringUtil.cleanPath(localUri);
				// Only a real change of folder (compared after cleanPath) drops the saved local
				// state, so the next sync does not compare against another folder pair. Picking
				// the same folder again keeps it.
				if (!localUri.equals(sync.getLocalUri())) {
					sync.setLastStateLocal((HashMap)null);
				}
				sync.setLocalUri(localUri);
				refreshFields();
			}
			else if (requestCode == REQUEST_REMOTE_FOLDER) {
				// Same rule for the remote side: a different cleaned path clears the saved remote
				// state.
				String remoteUri = data.getExtras().getString("rootURI");		
				remoteUri = StringUtil.cleanPath(remoteUri);
				if (!remoteUri.equals(sync.getRemoteUri())) {
					sync.setLastStateRemote((HashMap)null);
				}
				sync.setRemoteUri(remoteUri);
				refreshFields();
			}
			else if (requestCode == REQUEST_PREVIEW) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
      
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored direction is removed before the preference XML loads, so the list does not
        // start from a value kept for another entry; refreshFields writes the current one in
        // onResume.
        setContentView(R.layout.sync_edit_screen);
        
        // delete the saved sync direction
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	Editor myPrefsEditor = prefs.edit();
    	myPrefsEditor.remove("sync_direction");
    	myPrefsEditor.commit();

        addPreferencesFromResource(R.xml.sync_entry);

        lastSyncLabel = (TextView)findViewById(R.id.lastSyncLabel);
        
        account = syncStore.getCurrentServer();
        // A Sync passed in the extras keeps its settings but is reassigned to the current server.
        if (sync == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				sync = (Sync)extras.get("sync");
				sync.setServerId(account.getRowId());
			}
			else {
				// The default entry uses the server name, the server's local path and the remote
				// root "/". It has no deletes, type 0, no last sync and level 0, which shows as
				// single level unchecked.
				sync = new Sync(account.getRowId());
				sync.setName(account.getCommonName());
				sync.setLocalUri(account.getLocalPath(false));
				sync.setRemoteUri("/");
				sync.setAllowDelete(false);
				sync.setType(0);
				sync.setLastSync((Date)null);
				sync.setLevel(0);
			}
        }
        
        syncNamePref = (EditTextPreference)getPreferenceScreen().findPreference("sync_name");
        remoteFolderPref = getPreferenceScreen().findPreference("remote_folder");
        localFolderPref = getPreferenceScreen().findPreference("local_folder");
        syncDirectionPref = (ListPreference)getPreferenceScreen().findPreference("sync_direction");
        allowDeletePref = (CheckBoxPreference)getPreferenceScreen().findPreference("allow_delete"); 
        singleLevelPref = (CheckBoxPreference)getPreferenceScreen().findPreference("single_level"); 

        // These four are edited in place; the two folder preferences are handled by click
        // listeners instead.
        syncNamePref.setOnPreferenceChangeListener(this);
        allowDeletePref.setOnPreferenceChangeListener(this);
        singleLevelPref.setOnPreferenceChangeListener(this);
	    syncDirectionPref.setOnPreferenceChangeListener(this);
    
        localFolderPref.setOnPreferenceClickListener(new SyncFolderPickerClickListener(this));
        remoteFolderPref.setOnPreferenceClickListener(new RemoteFolderPickerClickListener(this));
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.sync_entry_menu, menu);
	    return true;
	}
	
	/*
	 * Event Handling for the action bar icons.
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case R.id.mnuSave:
		    	// A row id of -1 means the entry is not stored yet, so it is added and takes the
		    	// returned id; otherwise it is saved. Both paths finish without setting a result.
		    	if (sync.getRowId() == -1) {
		    		long rowId  = syncStore.addSync(sync);
		    		sync.setRowId(rowId);
		    		finish();
		    	}
		    	else {
		    		syncStore.saveSync(sync, false);
		    		finish();
		    	}
		        return true;
		    case R.id.mnuReset:
		        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		        alertDialog.setTitle(getString(R.string.title_confirmation));
	            alertDialog.setMessage(getString(R.string.msg_sure_reset_sync));
	            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		        // Reset only happens if the user confirms in the dialog; Cancel goes to
		        // SyncCancelListener.
		        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_reset), new ResetSyncClickListener(this));
		        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new SyncCancelListener(this));
		        alertDialog.show();			    		
		        return true;
		    case R.id.mnuPreview:
		        // Saved before previewing so SyncUtil works from the entry as edited; the outcome
		        // comes back through the SyncListener callbacks above.
		        AppSettings.getInstance().saveSync(sync, false);
		        syncUtil = SyncUtil.getInstance();
		        syncUtil.preview(this, sync, this);		    		
		        return true;
		    case android.R.id.home:
		        Intent intent = new Intent(this, WebDAVNav.class);
		        // CLEAR_TOP returns to an existing WebDAVNav, removing the screens above it.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		// Tells the application object this screen is paused, before the framework pause runs.
		WebDAVNavApp.onActivityPaused();
	    super.onPause();
	}
	
	/*
	 * User has made a setting change.
	 * 
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true on every path lets each preference store the new value. Name and
        // direction call refreshFields to update their summaries; the checkboxes show their own
        // state.
        if (preference.getKey().compareTo("sync_name") == 0) {
        	String name = (String)newValue;
        	sync.setName(name);
    		refreshFields();
        }
        else if (preference.getKey().compareTo("allow_delete") == 0) {
        	Boolean allowDelete = (Boolean)newValue;
        	sync.setAllowDelete(allowDelete.booleanValue());
        }
        // single level sets level 1, otherwise level 0
        else if (preference.getKey().compareTo("single_level") == 0) {
        	Boolean singleLevel = (Boolean)newValue;
        	if (singleLevel.booleanValue()) {
            	sync.setLevel(1);
        	}
        	else {
        		sync.setLevel(0);
        	}
        }
        else if (preference.getKey().compareTo("sync_direction") == 0) {
	    	String typeString = (String)newValue;
	    	// List values must be integer strings; the parsed number becomes the Sync type.
	    	sync.setType(Integer.parseInt(typeString));
    		refreshFields();
	    }

		return true;
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // The editor is fetched here, on every resume, before refreshFields uses it.
	    WebDAVNavApp.onActivityResumed(this);
	    
		sharedPrefs = getPreferenceScreen().getSharedPreferences();
		editor = sharedPrefs.edit();
        
        // Refresh the fields
        refreshFields();
	}
	
}
