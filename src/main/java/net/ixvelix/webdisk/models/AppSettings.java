/*
 * Keeps one process-wide settings object in front of two stores: the default SharedPreferences for
 * user options, and a SettingsDatabase for servers, bookmarks and syncs. init must run before any
 * database-backed method. setContext must run before preference reads, because only some of them
 * fall back when no context is set. The server passed to setCurrentServer scopes bookmark, sync
 * and SSL thumbprint operations. With no current server, these return -1, empty lists or null.
 * Directory getters refresh the external storage state on each call, create their folder, and
 * return null when storage is not mounted.
 */
package net.ixvelix.webdisk.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.SyncUtil;

import org.apache.http.auth.AuthScheme;

/**
 * A singleton used throughout the application-space of memory for saving, and initializing application settings.
 */
public class AppSettings {
	/**
	 * Opened by init and set to null by close. Every database-backed method except getServerMap
	 * uses it without a null check.
	 */
	private SettingsDatabase settingsDb;
	/**
	 * Its row id scopes bookmarks and syncs. The host in its display name keys the stored SSL
	 * thumbprint.
	 */
	private Site currentServer = null;
	private Context context = null;
	private boolean paused = false;
	/**
	 * Path component of the last URI given to setRootUri, or null.
	 */
	private String rootPath = null;
	private boolean showHidden = false;
	public String lastPath = null;
	private AuthScheme authScheme = null;
	private boolean storageMounted = false;
	private boolean storageWritable = false;
	private SyncUtil syncUtil;

	/**
	 * These paths are relative to the external storage root; each getter prefixes them with
	 * Environment.getExternalStorageDirectory().
	 */
	private static final String downloadDir = "Android/data/net.ixvelix.webdisk/files/Downloads";
	private static final String cacheDir = "Android/data/net.ixvelix.webdisk/files/Cache";
	private static final String wwwDir = "Android/data/net.ixvelix.webdisk/files/WWW";
	private static final String certsDir = "Android/data/net.ixvelix.webdisk/files/certs";

	// Singleton instance
	private static AppSettings instance = null;

	/**
	 * Creates the instance lazily under the class lock. getCertsDir runs once at creation so the
	 * certs folder exists whenever storage is mounted; it does not need a context.
	 */
	public static synchronized AppSettings getInstance(){
		if(instance == null){
			instance = new AppSettings();
			instance.getCertsDir();
		}
		return instance;
	}

	/**
	 * Copies a raw resource to dest and overwrites any existing file. Needs a context. Errors are
	 * printed and swallowed, so a failed copy can leave a partial or missing file without telling
	 * the caller. The finally block closes both streams even when copying fails.
	 */
	private void copyRawResource(int resId, String dest){
		InputStream fileStream = context.getResources().openRawResource(resId);
		File file1 = new File(dest);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file1);
			int read;
			byte buff[] = new byte[1024];
			// read returns -1 at end of stream, and only the bytes actually read are written. A
			// 2500-byte resource goes out as writes of 1024, 1024 and 452 bytes.
			while ((read = fileStream.read(buff)) != -1)
				fos.write(buff, 0, read);
			fos.flush();
			fos.close();
			fileStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (fos != null) fos.close(); } catch (IOException e) {}
			try { fileStream.close(); } catch (IOException e) {}
		}
	}

	/**
	 * The port is stored as a string preference, and an unset value yields 8080. A non-numeric
	 * stored value throws NumberFormatException to the caller.
	 */
	public int getServerPort(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String port_string = prefs.getString("server_port", "8080");
		return Integer.parseInt(port_string,10);
	}

	/**
	 * Returns the new bookmark row id. Returns -1 when no server is current or the insert fails.
	 * Sort order is written as 0.
	 */
	public long addBookmark(String commonName,String rootUri){
		if(currentServer != null)
			return settingsDb.insertBookmark(currentServer.getRowId(), commonName,rootUri,0);
		return -1;
	}

	/**
	 * Stores the sync under the current server and returns its new row id, or -1. Level, last sync
	 * date and state columns start empty.
	 */
	public long addSync(Sync s){
		if(currentServer != null)
			return settingsDb.insertSync(currentServer.getRowId(), s.getName(),s.getRemoteUri(),s.getLocalUri(),s.isAllowDelete(), s.getType(),0);
		return -1;
	}

	/**
	 * Same as the string overload, but takes the name and root URI from a ServerInfo.
	 */
	public long addBookmark(ServerInfo s){
		if(currentServer != null)
			return settingsDb.insertBookmark(currentServer.getRowId(), s.getCommonName(),s.getRootUri(),0);
		return -1;
	}


	/**
	 * Inserts whether or not a server is current, and writes an empty string as the WOL password.
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long addServer(Site s){
		return settingsDb.insertServer(s.uuid, s.getCommonName(), s.username, s.password, s.rootUri, s.getSortOrder(), s.getWolMac(), "", s.getWolWanIp(), s.getWolPort(), s.isDirTreeSupported());
	}

	public synchronized String getSslThumbprint(){
		if(currentServer != null){
			String url = Uri.parse(currentServer.getDisplayName()).getHost();
			String prefsKey = "ssl_thumb_" + url;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getString(prefsKey, null);
		}
		return null;
	}

	/**
	 * 
	 * @return null if external storage is not mounted
	 */
	public String getDownloadFolder(boolean omitExtension){
		// With omitExtension, the fixed app download folder is used and created. Otherwise a
		// non-empty "download_root" preference replaces it, and that folder is not created here.
		String dpath = null;
		updateStorageState();
		if(storageMounted){
			if(omitExtension){
				dpath = Environment.getExternalStorageDirectory() + "/" + downloadDir;
				File check = new File(dpath);
				check.mkdirs();
			} else{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String downloadRoot = prefs.getString("download_root", "");
				dpath = (downloadRoot.length() == 0) ? Environment.getExternalStorageDirectory() + "/" + downloadDir : downloadRoot;
			}
		}
		return dpath;
	}

	
	/**
	 * Builds a Site for every server row, in the sortOrder order that queryServers supplies, and
	 * closes the cursor afterwards.
	 */
	public ArrayList getServers(){
		ArrayList ret = new ArrayList();
		Cursor c = settingsDb.queryServers();
		// On an empty cursor isAfterLast is already true, so an empty table yields an empty list.
		c.moveToFirst();
		while(!c.isAfterLast()){
			ret.add(new Site(c));
			c.moveToNext();
		}

		c.close();
		return ret;
	}

	/**
	 * Keeps the bookmarks whose isHttp() differs from the argument: true selects the non-HTTP
	 * ones, false the HTTP ones. Without a current server the list is empty.
	 */
	public ArrayList getBookmarks(boolean isHttp){
		ArrayList ret = new ArrayList();
		if(currentServer != null){
			Cursor c = settingsDb.queryBookmarks(currentServer.getRowId());
			c.moveToFirst();
			while(!c.isAfterLast()){
				ServerInfo bm = new ServerInfo(c);
				if(isHttp && !bm.isHttp()) ret.add(bm);
				else if(!isHttp && bm.isHttp()) ret.add(bm);
				c.moveToNext();
			}
			c.close();
		}
		return ret;
	}

	/**
	 * Maps each server uuid to its common name. If two rows share a uuid, the later row in sort
	 * order wins. Returns an empty map once close has run.
	 */
	public HashMap getServerMap(){
		HashMap map = new HashMap();
		if(settingsDb != null){
			Cursor c = settingsDb.queryServers();
			if(c != null){
				c.moveToFirst();
				while(!c.isAfterLast()){
					Site ws = new Site(c);
					map.put(ws.getUuid(), ws.getCommonName());
					c.moveToNext();
				}
				c.close();
			}
		}
		return map;
	}


	public Site getCurrentServer(){
		return currentServer;
	}

	/**
	 * queryServer has already positioned the cursor, so calling moveToFirst again simply re-checks
	 * for a row. Returns null when no row has that id.
	 */
	public Site getServer(long id){
		Cursor c = settingsDb.queryServer(id);
		Site s = null;
		if(c.moveToFirst()){
			s = new Site(c);
		}
		c.close();
		return s;
	}

	public AuthScheme getAuthScheme(){
		return authScheme;
	}

	/**
	 * After this call, database-backed methods fail until init opens a new database.
	 */
	public void close(){
		settingsDb.close();
		settingsDb = null;
	}


	public void setContext(Context c){
		context = c;
	}

	public void setRootUri(Uri rootUri){
		if(rootUri != null)
			rootPath = rootUri.getPath();
		else
			rootPath = null;
	}

	/**
	 * Uses the same key rule as getSslThumbprint, and commit writes synchronously. Does nothing
	 * when no server is current.
	 */
	public synchronized void setSslThumbprint(String thumbprint){
		if(currentServer != null){
			String url = Uri.parse(currentServer.getDisplayName()).getHost();
			String prefsKey = "ssl_thumb_" + url;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEdit = prefs.edit();
			prefsEdit.putString(prefsKey, thumbprint);
			prefsEdit.commit();
		}
	}

	public synchronized void storeSyncs(String localRoot, ArrayList syncs){
	}

	/**
	 * Reloads only the remote and local state columns into s. Any exception is swallowed, so the
	 * caller gets no signal when loading fails.
	 */
	public void refreshSync(Sync s){
		try{
			Cursor c = settingsDb.querySyncState(s.getRowId());
			try {
				c.moveToFirst();
				s.loadStateFromCursor(c);
			} finally {
				c.close();
			}
		} catch(Exception ex){}
	}

	/**
	 * The WOL password column is overwritten with an empty string, matching addServer.
	 */
	public void updateServer(Site s){
		String auth = "";
		settingsDb.updateServer(s.getRowId(), s.getUuid(), s.getCommonName(), s.getUsername(), s.getPassword(), s.getDisplayName(), s.getSortOrder(), s.getWolMac(), auth, s.getWolWanIp(), s.getWolPort(), s.isDirTreeSupported());
	}

	public void setAuthScheme(AuthScheme to){
		authScheme = to;
	}


	public void setPaused(boolean to){
		paused = to;
	}

	public boolean isPaused(){
		return paused;
	}


	/**
	 * Always reports true, whatever the database call returned.
	 */
	public boolean deleteBookmark(long rowId){
		settingsDb.deleteBookmark(rowId);
		return true;
	}


	/**
	 * A row id of -1 marks a sync that has not been saved yet. Such a sync is inserted and given
	 * the new id, which stays -1 when no server is current. Otherwise the row is updated, and
	 * saveState picks the overload that also writes the last remote and local state JSON.
	 */
	public boolean saveSync(Sync s,boolean saveState){
		long uid = s.getRowId();
		if(uid == -1){//insert
			// Returns true even when the insert failed.
			s.setRowId(addSync(s));
			return true;
		} else{//update
			String lastSync = s.getLastSyncDate();
			if(saveState)
				return settingsDb.updateSync(s.getRowId(),s.getName(),s.getRemoteUri(),s.getLocalUri(),s.getLastStateRemoteJson(), s.getLastStateLocalJson(),s.isAllowDelete(),s.getType(),s.getLevel(),0,lastSync);
			else
				return settingsDb.updateSync(s.getRowId(),s.getName(),s.getRemoteUri(),s.getLocalUri(),s.isAllowDelete(),s.getType(),s.getLevel(),0,lastSync);
		}

	}


	public boolean deleteServer(Site s){
		settingsDb.deleteServer(s.getRowId());
		return true;
	}

	
	/**
	 * Stored as a string with default "30". Without a context the same default of 30 is returned,
	 * and a non-numeric value throws.
	 */
	public int getSocketTimeout(){
		if(context != null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String timeoutStr = prefs.getString("socket_timeout", "30");
			return Integer.parseInt(timeoutStr);
		}
		return 30;//default is 30
	}


	/**
	 * Reads the PIN lock code from application's shared preferences. 
	 * @return The PIN code as a String. Will be null or empty string if 
	 * no PIN code was found.
	 */
	public String getPinlockCode(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String code = sp.getString("pinlock_code", "");
		// An empty code persistently switches "pinlock_on" off, so the lock flag cannot stay on
		// without a code.
		if(code == null || code.length()==0){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("pinlock_on", false);
			edit.commit();
		}
		return code;
	}


	/**
	 * Sync rows for the current server, without their state JSON; refreshSync loads that
	 * separately.
	 */
	public ArrayList getSyncs(){
		ArrayList ret = new ArrayList();
		if(currentServer != null){
			Cursor c = settingsDb.querySyncs(currentServer.getRowId());
			c.moveToFirst();
			while(!c.isAfterLast()){
				ret.add(new Sync(c));
				c.moveToNext();
			}
			c.close();
		}
		return ret;
	}

	public void updateStorageState(){
		// Every storage-dependent getter calls this first, so the flags reflect the state at the
		// time of the last call.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			// We can read and write the media
			storageWritable = true;
			storageMounted = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			storageMounted = true;
			storageWritable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			storageWritable = false;
			storageMounted = false;
		}
	}


	/**
	 * Opens the database only if none is open, so repeated calls keep the existing connection. The
	 * context passed here is used only for the database; preferences use the one from setContext.
	 */
	public void init(Context c){
		if(settingsDb == null){
			settingsDb = new SettingsDatabase(c);
			settingsDb.open();
		}
		// Written through the static instance field, which getInstance must already have set.
		instance.syncUtil = SyncUtil.getInstance();
	}

	public void setAirplayServer(String to){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putString("airplay_server", to);
		prefsEdit.commit();
	}


	public void setCurrentServer(Site to){
		currentServer = to;
	}

	public void setShowHidden(boolean to){
		showHidden = to;
	}


	/**
	 * Returns false when no context is set or reading the preference throws.
	 */
	public boolean isSyncEnabled(){
		boolean ret = false;
		try{
			if(context != null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				ret = prefs.getBoolean("enable_sync", false);
			}
		} catch(Exception ex){}
		return ret;
	}

	public boolean deleteSync(long rowId){
		settingsDb.deleteSync(rowId);
		return true;
	}

	/**
	 * Returns an empty string when no AirPlay server has been stored.
	 */
	public String getAirplayServer(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String serverUrl = prefs.getString("airplay_server", "");
		return serverUrl;
	}


	/**
	 * Increments the stored "Open With" help counter.
	 */
	public synchronized void incrementOpenWithHelpCount(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int opencnt = prefs.getInt("openwith_help_count", 0);
		opencnt++;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("openwith_help_count", opencnt);
		edit.commit();
	}


	public void setDownloadRoot(String to){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putString("download_root", to);
		prefsEdit.commit();
	}

	public boolean isBackPreviousFolder(){
		boolean retval = false;
		try{
			if(context != null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				retval = prefs.getBoolean("back_previous_folder", false);
			}
		} catch(Exception ex){}
		return retval;
	}


	public String getSocketTimeoutString(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("socket_timeout", "30");
	}


	/**
	 * Copies the bundled web page, scripts, stylesheets and sort icons into the WWW folder,
	 * replacing existing copies. Nothing is copied when storage is not mounted. Each getWwwDir
	 * call re-checks storage and re-creates the folder.
	 */
	public void downloadWebAssets(){
		if(getWwwDir() != null){
			copyRawResource(R.raw.index, getWwwDir()+"/index.html");
			copyRawResource(R.raw.asc,getWwwDir()+"/asc.gif");
			copyRawResource(R.raw.desc, getWwwDir()+"/desc.gif");
			copyRawResource(R.raw.jquery_min, getWwwDir()+"/jquery_min.js");
			copyRawResource(R.raw.jquery_tablesorter, getWwwDir()+"/jquery_tablesorter.js");
			copyRawResource(R.raw.screen, getWwwDir()+"/screen.css");
			copyRawResource(R.raw.mathml, getWwwDir()+"/mathml.css");
			copyRawResource(R.raw.mathml, getWwwDir()+"/mathml.css");
			copyRawResource(R.raw.night_reset, getWwwDir()+"/night_reset.css");
			copyRawResource(R.raw.day_reset, getWwwDir()+"/day_reset.css");
		}
	}

	/**
	 * Returns false when no context is set or the read fails.
	 */
	public boolean isBuiltinPdfViewerDisabled(){
		boolean retval = false;
		try{
			if(context != null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				retval = prefs.getBoolean("disable_builtin_pdf_viewer", false);
			}
		} catch(Exception ex){
		}
		return retval;
	}


	/**
	 * The default pattern gives, for example, "03/07/2024 14:05" style output with month first and
	 * a 24-hour clock.
	 */
	public String getDateFormat(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("date_format", "MM/dd/yyyy HH:mm");
	}


	/**
	 * Returns true only when the flag is on and a non-empty code is stored. An empty code also
	 * clears the flag on disk. Any exception, such as a missing context, yields false.
	 */
	public boolean isPinlockOn(){
		boolean retval = false;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			retval = prefs.getBoolean("pinlock_on", false);
			String code = prefs.getString("pinlock_code", "");
			if(code == null || code.length()==0){
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("pinlock_on", false);
				edit.commit();
				retval = false;
			}
		} catch(Exception ex){}
		return retval;
	}


	/**
	 * Joins the external storage root with the certs path and creates the folder. Returns null
	 * when storage is not mounted.
	 */
	public String getCertsDir(){
		updateStorageState();
		String ret = null;
		if(storageMounted){
			ret = StringUtil.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(),certsDir);
			File f = new File(ret);
			f.mkdirs();
		}
		return ret;
	}


	/**
	 * Defaults to false when the preference is unset, no context is set, or the read throws.
	 */
	public boolean isTrustAllCerts(){
		boolean retval = false;
		try{
			if(context != null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				retval = prefs.getBoolean("trust_all_certs", false);
			}
		} catch(Exception ex){
			retval = false;
		}
		return retval;
	}

	/**
	 * Same pattern as getCertsDir, for the cache folder.
	 */
	public String getCacheDir(){
		updateStorageState();
		String ret = null;
		if(storageMounted){
			ret = StringUtil.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(),cacheDir);
			File f = new File(ret);
			f.mkdirs();
		}
		return ret;
	}


	public boolean isSingleDownloadFolder(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("single_download_folder", false);
	}

	/**
	 * Builds the path by string concatenation rather than joinPath, and creates the folder when
	 * storage is mounted.
	 */
	public String getWwwDir(){
		String ret = null;
		updateStorageState();
		if(storageMounted){
			ret = Environment.getExternalStorageDirectory() + "/" + wwwDir;
			File check = new File(ret);
			check.mkdirs();
		}
		return ret;
	}

	public boolean isShowImageThumbs(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("show_image_thumbs", false);
	}


	public String getRootPath(){
		return rootPath;
	}

	/**
	 * Returns false when no context is set.
	 */
	public boolean isWebdavOn(){
		boolean ret = false;
		if(context != null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ret = prefs.getBoolean("wevdavdav_on", false);
		}
		return ret;
	}

	public boolean isWolEnabled(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("enable_wol", false);
	}

	/**
	 * True while fewer than three increments have been recorded: counts 0, 1 and 2 show the help,
	 * and 3 stops it.
	 */
	public boolean shouldShowOpenWithHelp(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return (prefs.getInt("openwith_help_count", 0) < 3);
	}


	/**
	 * Uses the flags from the last updateStorageState call; it does not re-check storage.
	 */
	public boolean isStorageWritable(){
		return (storageMounted && storageWritable);

	}

	public boolean isStorageReadOnly(){
		return (storageMounted && !storageWritable);
	}

	public boolean getShowHidden(){
		return showHidden;
	}
}
