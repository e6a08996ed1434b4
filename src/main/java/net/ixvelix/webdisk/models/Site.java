/*
 * Models one saved remote site, with its address, credentials, wake-on-LAN settings and sort
 * position, built either fresh with a random UUID or from a database cursor row. The UUID names
 * the site's own folders under the AppSettings cache and download directories and travels in the
 * home-screen shortcut intents. setRootUri normalizes the address and derives encodedUri, while
 * the cursor constructor assigns rootUri exactly as stored. Cache emptying and .nomedia creation
 * run on new background threads; clearCache deletes the download folder on the calling thread.
 */
package net.ixvelix.webdisk.models;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class Site {
	
	/**
	 * Names the per-site cache and download subfolders and identifies the site in shortcut
	 * intents.
	 */
	String uuid;
	String password;
	String username;
	String rootUri;
	String encodedUri;
	String commonName;
	String wolMac;
	String note;
	String wolPort;
	String wolWanIp;
	Boolean dirTreeFallback;
	String alias;
	String label;
	int sortOrder;
	long rowId;
	
	public int getSortOrder() {
		return sortOrder;
	}

	public long getRowId() {
		return rowId;
	}

	public Boolean isDirTreeSupported() {
		return true;
	}
	
	/**
	 * A new site gets a fresh random UUID; sortOrder and rowId stay -1 until set.
	 */
	public Site() {
		uuid = null;
		password = null;
		username = null;
		rootUri = null;
		encodedUri = null;
		commonName = null;
		wolMac = null;
		note = null;
		wolPort = null;
		wolWanIp = null;
		dirTreeFallback = false;
		alias = null;
		label = null;
		sortOrder = -1;
		rowId = -1;
		
		uuid = UUID.randomUUID().toString();
		
	}
	
	/**
	 * rootUri is taken as stored, without setRootUri, so encodedUri stays null here; alias and
	 * label are not read from the row.
	 */
	public Site(Cursor c) {
		super();
		uuid = null;
		password = null;
		username = null;
		rootUri = null;
		encodedUri = null;
		commonName = null;
		wolMac = null;
		note = null;
		wolPort = null;
		wolWanIp = null;
		dirTreeFallback = false;
		alias = null;
		label = null;
		sortOrder = -1;
		rowId = -1;
		
		uuid = c.getString(c.
				getColumnIndex("uuid"));
		commonName = c.getString(c.
				getColumnIndex("commonName"));
		rootUri = c.getString(c.
				getColumnIndex("rootURI"));
		username = c.getString(c.
				getColumnIndex("username"));
		password = c.getString(c.
				getColumnIndex("password"));
		sortOrder = c.getInt(c.
				getColumnIndex("sortOrder"));
		rowId = c.getLong(c.
				getColumnIndex("_id"));
		wolMac = c.getString(c.
				getColumnIndex("wol_mac"));
		wolWanIp = c.getString(c.
				getColumnIndex("wol_wan_ip"));
		wolPort = c.getString(c.
				getColumnIndex("wol_port"));
		// Only the integer 1 means true; 0 or any other value gives false.
		dirTreeFallback = c.getInt(c.
				getColumnIndex("dirTreeFallback")) == 1;
		
		
	}
	
	/**
	 * Depth-first: files are deleted directly, subdirectories recursed into, and each directory is
	 * deleted after its children. Any exception is printed and ends work at that level.
	 */
	private void deleteRecursively(String path) {
		try {
			File f = new File(path);
			if (f.isDirectory()) {
				for ( File child : f.listFiles()) {
					if (child.isFile()) {
						child.delete();
					} else {
						deleteRecursively( child.getAbsolutePath());
					}
				}
				f.delete();
			} else {
				f.delete();
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getUuid() {
		return uuid;
	}
	
		
	/**
	 * Example: download folder "/sdcard/dl" in per-site mode gives "/sdcard/dl/<uuid>"; in
	 * single-folder mode the shared folder itself is returned. A null download folder returns
	 * null, and nothing is created.
	 */
	public String getLocalPath(boolean mkdir) {
		String resultPath = 
				AppSettings.getInstance().getDownloadFolder(false);
		
		
		
		if (resultPath != null) {
			boolean singleFolder = 
				AppSettings.getInstance().isSingleDownloadFolder();
			if (!singleFolder) {
				resultPath += "/" + this.uuid;
			}
		
			if (mkdir) {
				(new File(resultPath)).mkdirs();
			}
		}
		
		return resultPath;
	}
	
		
	/**
	 * Returns at once; the cache is emptied on a new thread.
	 */
	public void clearCacheAsync() {
		Thread t = new Thread(new ClearCacheTask(this));
		t.start();
	}

	/**
	 * Reads this site's row again into this object, which AppSettings shares as the current
	 * server. The label (client certificate passphrase) is not stored and stays.
	 */
	public void reload() {
		// Looks the row up by rowId; if nothing is found, this object is left unchanged. rootUri
		// goes through setRootUri, so it is normalized and encodedUri is rebuilt.
		Site s = AppSettings.getInstance().getServer(rowId);
		if (s != null) {
			uuid = s.uuid;
			commonName = s.commonName;
			username = s.username;
			password = s.password;
			sortOrder = s.sortOrder;
			wolMac = s.wolMac;
			wolWanIp = s.wolWanIp;
			wolPort = s.wolPort;
			dirTreeFallback = s.dirTreeFallback;
			setRootUri(s.rootUri);
		}
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	/**
	 * Broadcasts the launcher's install request; the shortcut opens WebDAVNav with this site's
	 * uuid, named after commonName or "cPWebDisk" when the name is null.
	 */
	public void createDesktopShortcut(Context ctxt) {
		Intent shortcutIntent = new Intent(ctxt, WebDAVNav.class);
		shortcutIntent.setAction("net.ixvelix.webdisk.HSShortCut");
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("uuid", this.uuid);
		Intent addIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
				(this.commonName == null) ? "cPWebDisk" : this.commonName);
		addIntent.putExtra("duplicate", false);

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(ctxt, R.drawable.icon));
		ctxt.sendBroadcast(addIntent);
	}

	public void setDirTreeFallback(Boolean dirTreeFallback) {
		this.dirTreeFallback = dirTreeFallback;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * An empty string counts as no MAC.
	 */
	public boolean hasWolMac() {
		return this.wolMac != null && this.wolMac.length() > 0;
	}

	public String getPassword() {
		return password;
	}

	
	/**
	 * Returns cacheDir + "/" + uuid, or null when there is no cache dir. With mkdir, the folder is
	 * created on a new thread, so it may not exist yet when this returns.
	 */
	public String getCachePath(boolean mkdir) {
		String ret = AppSettings.getInstance().getCacheDir();
		if (ret != null) {
			final String basePath = ret;
			ret += "/" + this.uuid;
			if (mkdir) {
				Thread t = new Thread(new CreateNoMediaTask(this, ret, basePath));
				t.start();
				
			}

		}
		return ret;
	}
	
	

	

	/**
	 * Acts only in per-site mode, where the folder belongs to this site alone; in single-folder
	 * mode nothing is deleted. getLocalPath(true) creates the folder before it is removed.
	 */
	public void clearCache() {
		boolean singleFolder = 
				AppSettings.getInstance().isSingleDownloadFolder();
		if (!singleFolder) {
			String dirPath = this.getLocalPath(true);
			   
			try {
		    	File d = new File(dirPath);
		        if (d.isDirectory()) {   
		           deleteRecursively(d.getAbsolutePath());
		        } else {
		        	d.delete();
		        }
			} catch ( Exception e) {
					e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same shortcut intent as createDesktopShortcut, with the same action, uuid and
	 * name, so the launcher can match the shortcut to remove.
	 */
	public void removeDesktopShortcut(Context ctxt) {
		Intent shortcutIntent = new Intent(ctxt, WebDAVNav.class);
		shortcutIntent.setAction("net.ixvelix.webdisk.HSShortCut");
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("uuid", this.uuid);
		Intent uninstallIntent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
				(this.commonName == null) ? "cPWebDisk" : this.commonName);
		uninstallIntent.putExtra("duplicate", false);

		uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(ctxt, R.drawable.icon));
		ctxt.sendBroadcast(uninstallIntent);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWolMac() {
		return wolMac;
	}

	public void setWolMac(String wolMac) {
		this.wolMac = wolMac;
	}

	public String getWolWanIp() {
		return wolWanIp;
	}

	public void setWolWanIp(String wolWanIp) {
		this.wolWanIp = wolWanIp;
	}

	public String getWolPort() {
		return wolPort;
	}

	public void setWolPort(String wolPort) {
		this.wolPort = wolPort;
	}

	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getEncodedUri() {
		return encodedUri;
	}

	public void setRootUri(String rootUri) {
		
		String tmp =  rootUri.replace("\n","").replace("\r", "");
		
		if (rootUri.compareTo("http") != 0) {
			if (!tmp.endsWith("/")) {
				tmp += "/"; // add a trailing slash
			}
		}
		
		this.rootUri = StringUtil.urlDecode(tmp);
		this.encodedUri = this.rootUri;
		try {
			this.encodedUri = EncodingUtils.encode(this.rootUri, 
					"utf-8", EncodingUtils.FLAG_DEFAULT, false);
		} catch ( UnsupportedEncodingException e) {
			
		}
	}

	/**
	 * The alias wins when it is non-empty; otherwise the decoded root URI is shown.
	 */
	public String getDisplayName() {
		return (this.alias == null || this.alias.length() <= 0) ? 
				this.rootUri : this.alias;
	}

	public void setDisplayName(String displayName) {
		this.alias = displayName;
	}

	public String getUrl() {
		return (this.alias == null || this.alias.length() <= 0) ? 
				this.rootUri : this.alias;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	
	/**
	 * Example: certs dir "/data/certs" and commonName "home" give "/data/certs/home.p12".
	 */
	public String getCertificatePath() {
		return StringUtil.joinPath(AppSettings.getInstance().
				getCertsDir(), this.commonName) + ".p12";
	}

	public String getCommonName() {
		return commonName;
	}

}
