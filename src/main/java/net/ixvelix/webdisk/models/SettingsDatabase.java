/*
 * Wraps one SQLite database holding servers, bookmarks and syncs; bookmark and sync rows point to
 * a server through server_id. open must run before any other method, because every query and write
 * goes through the database field it sets. Inserts return the new row id or -1. Updates and
 * deletes return whether at least one row changed. Queries hand back cursors that the caller must
 * close. Row and server ids are long values written straight into the WHERE text as numbers.
 */
package net.ixvelix.webdisk.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDatabase {

	/**
	 * Connection to database through Android API
	 */
	private SQLiteDatabase database;
	
	/**
	 * Kept only to build the helper in open.
	 */
	private final Context context;
	
	/**
	 * Helper necessary for connecting to database
	 */
	private SettingsDatabaseHelper helper;
	
	/**
	 * Name of SQLite database
	 */
	private static final String databaseName = "WebDAV.sqlite";
	
	/**
	 * Name of servers table
	 */
	private static final String serversTable = "servers";
	
	/**
	 * Name of bookmarks table
	 */
	private static final String bookmarksTable = "bookmarks";
	
	/**
     * Name of sync table
     */
    private static final String syncTable = "sync";
	
	/**
	 * Version of database, for upgrading
	 */
	private static final int dbVersion = 10;
	
	
	/**
	 * These constants must match the column names in the create statements, because queries and
	 * ContentValues refer to columns by them.
	 */
	public static final String uuidColumn = "uuid";
	public static final String commonNameColumn = "commonName";
	public static final String usernameColumn = "username";
	public static final String passwordColumn = "password";
	public static final String rootUriColumn = "rootURI";
	public static final String sortOrderColumn = "sortOrder";
	/**
	 * Android cursor adapters expect the row id column to be named "_id".
	 */
	public static final String idColumn = "_id";
	/**
	 * Holds the _id of the owning servers row in both the bookmarks and sync tables.
	 */
	public static final String serverIdColumn = "server_id";
	
	public static final String wolMacColumn = "wol_mac";
	public static final String wolPasswordColumn = "wol_password";
	public static final String wolPortColumn = "wol_port";
	public static final String wolWanIpColumn = "wol_wan_ip";
	public static final String dirTreeFallbackColumn = "dirTreeFallback";
    
    public static final String nameColumn = "name";
    public static final String remoteUriColumn = "remoteURI";
    public static final String localUriColumn = "localURI";
    public static final String typeColumn = "type";
    public static final String lastSyncColumn = "last_sync";
    public static final String lastStateRemoteColumn = "last_state_remote";
    public static final String lastStateLocalColumn = "last_state_local";
    public static final String allowDeleteColumn = "allow_delete";
    public static final String levelColumn = "level";

	private static final String TAG = "SettingsDBAdapter";

	/**
	 * Creates the servers table.
	 */
	private static final String createServersSql = "create table servers (_id integer primary key autoincrement, uuid varchar, commonName varchar, username varchar, password varchar, rootURI varchar,wol_mac varchar,wol_password varchar,wol_port varchar,wol_wan_ip varchar, sortOrder int, dirTreeFallback int);";

	/**
	 * Creates the bookmarks table if it has not been created yet.
	 */
	private static final String createBookmarksSql = "create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);";

	/**
     * Creates the sync table if it has not been created yet.
     */
    private static final String createSyncSql = "create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);";
	

	/**
	 * Does not touch the database; call open before any query or write.
	 */
	public SettingsDatabase(Context c) {
		this.context = c;
	}

	/**
	 * Inserts a bookmarks row and returns the distinct row id integer.
	 * @return row id or -1 if insert failed
	 */
	public long insertBookmark(long serverId,String commonName, String rootUri, int sortOrder) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(serverIdColumn, serverId);
        initialValues.put(commonNameColumn, commonName);
		initialValues.put(rootUriColumn, rootUri);
		initialValues.put(sortOrderColumn, sortOrder);
		// queryBookmarks applies no ordering, so the stored sort order does not affect the order
		// rows come back in.
		return this.database.insert(bookmarksTable, null, initialValues);
	}

	/**
	 * Level, last sync date and both state JSON columns stay null until an updateSync call sets
	 * them.
	 */
	public long insertSync(long serverId,String name, String remoteUri, String localUri,boolean allowDelete, int type, int sortOrder) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(serverIdColumn, serverId);
        initialValues.put(nameColumn, name);
        initialValues.put(remoteUriColumn, remoteUri);
        initialValues.put(localUriColumn, localUri);
        initialValues.put(sortOrderColumn, sortOrder);
        initialValues.put(allowDeleteColumn, allowDelete);
        initialValues.put(typeColumn, type);
        return this.database.insert(syncTable, null, initialValues);
    }

	/**
	 * Inserts a servers row and returns the distinct row id integer.
	 * @return row id or -1 if insert failed
	 */
	public long insertServer(String uuid, String commonName, String username, String password, String rootUri, int sortOrder,String wolMac, String wolPassword, String wolWanIp, String wolPort, boolean dirTreeFallback) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(uuidColumn, uuid);
		initialValues.put(commonNameColumn, commonName);
		initialValues.put(usernameColumn, username);
		initialValues.put(passwordColumn, password);
		initialValues.put(rootUriColumn, rootUri);
		initialValues.put(sortOrderColumn, sortOrder);
		
				initialValues.put(wolMacColumn, wolMac);
				initialValues.put(wolPasswordColumn, wolPassword);
				initialValues.put(wolWanIpColumn, wolWanIp);
				initialValues.put(wolPortColumn, wolPort);
		// The boolean is stored as 1 or 0 to fit the int column.
		initialValues.put(dirTreeFallbackColumn, (dirTreeFallback?1:0));
		return this.database.insert(serversTable, null, initialValues);
	}


	/**
	 * The WOL columns are left null on rows inserted through this overload.
	 */
	public long insertServer(String uuid, String commonName, String username, String password, String rootUri, int sortOrder, boolean dirTreeFallback) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(uuidColumn, uuid);
		initialValues.put(commonNameColumn, commonName);
		initialValues.put(usernameColumn, username);
		initialValues.put(passwordColumn, password);
		initialValues.put(rootUriColumn, rootUri);
		initialValues.put(sortOrderColumn, sortOrder);
		initialValues.put(dirTreeFallbackColumn, (dirTreeFallback?1:0));
		return this.database.insert(serversTable, null, initialValues);
	}


	/**
	 * Returns a Cursor over all server rows, ordered by sort order.
	 * @return Cursor to the server query results
	 */
	public Cursor queryServers() {
		// With no selection, every row is returned in ascending sortOrder; the order of rows with
		// equal sortOrder is not specified.
		return this.database.query(serversTable, new String[] {idColumn,uuidColumn,commonNameColumn,usernameColumn,passwordColumn,rootUriColumn,sortOrderColumn,wolMacColumn,wolPasswordColumn,wolWanIpColumn,wolPortColumn,dirTreeFallbackColumn }, null, null, null, null, sortOrderColumn);
	}
	
	/**
	 * The _id is the primary key, so at most one row matches. When a row exists, the cursor comes
	 * back already positioned on it.
	 */
	public Cursor queryServer(long rowId){
		Cursor c = this.database.query(true, serversTable, new String[] {idColumn,uuidColumn,commonNameColumn,usernameColumn,passwordColumn,rootUriColumn,sortOrderColumn,wolMacColumn,wolPasswordColumn,wolWanIpColumn,wolPortColumn,dirTreeFallbackColumn }, idColumn + "=" + rowId, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Opens the writable SQLite database through the helper.
	 * @return this instance
	 */
	public SettingsDatabase open(){
		// Each call creates a new helper and replaces both fields. AppSettings.init calls it only
		// when it has no database yet.
		this.helper = new SettingsDatabaseHelper(context);
		this.database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database helper.
	 */
	public void close(){
		// The database field still refers to the closed connection, so later calls need a new
		// open().
		this.helper.close();
	}


	/**
	 * Deletes specified server
	 * @param rowId Database row id of the server row to delete
	 * @return boolean indicating success
	 */
	public boolean deleteServer(long rowId){
		// Bookmarks and syncs carrying this server_id are not removed here.
		return this.database.delete(serversTable, idColumn+"="+rowId, null) > 0;
	}


	/**
	 * Updates the given server row with the provided values
	 * @return boolean indicating success
	 */
	public boolean updateServer(long rowId, String uuid, String commonName, String username, String password, String rootUri, int sortOrder, String wolMac, String wolPassword, String wolWanIp, String wolPort, boolean dirTreeFallback){

		// Overwrites every column, uuid included. Returns false when no row has that id.
		ContentValues args = new ContentValues();
		args.put(uuidColumn, uuid);
		args.put(commonNameColumn, commonName);
		args.put(usernameColumn, username);
		args.put(passwordColumn, password);
		args.put(rootUriColumn, rootUri);
		args.put(sortOrderColumn, sortOrder);
		
				args.put(wolMacColumn, wolMac);
				args.put(wolPasswordColumn, wolPassword);
				args.put(wolWanIpColumn, wolWanIp);
				args.put(wolPortColumn, wolPort);
		args.put(dirTreeFallbackColumn, (dirTreeFallback?1:0));
		return this.database.update(serversTable, args, idColumn+"="+rowId, null) > 0;
	}


	/**
	 * Leaves the WOL columns as they were.
	 */
	public boolean updateServer(long rowId, String uuid, String commonName, String username, String password, String rootUri, int sortOrder, boolean dirTreeFallback){
		ContentValues args = new ContentValues();
		args.put(uuidColumn, uuid);
		args.put(commonNameColumn, commonName);
		args.put(usernameColumn, username);
		args.put(passwordColumn, password);
		args.put(rootUriColumn, rootUri);
		args.put(sortOrderColumn, sortOrder);
		args.put(dirTreeFallbackColumn, (dirTreeFallback?1:0));
		return this.database.update(serversTable, args, idColumn+"="+rowId, null) > 0;
	}

	/**
	 * Replaces both state JSON columns, so passing null clears them. The server_id is never
	 * changed.
	 */
	public boolean updateSync(long rowId, String name, String remoteUri, String localUri,String remoteStateJson, String localStateJson,boolean allowDelete, int syncType, int level,int sortOrder, String lastSyncDate){

		ContentValues args = new ContentValues();
		args.put(nameColumn, name);
        args.put(remoteUriColumn, remoteUri);
        args.put(localUriColumn, localUri);
		args.put(allowDeleteColumn, allowDelete);
		args.put(typeColumn, syncType);
		args.put(levelColumn, level);
		args.put(sortOrderColumn, sortOrder);
		args.put(lastStateLocalColumn, localStateJson);
		args.put(lastStateRemoteColumn, remoteStateJson);
		args.put(lastSyncColumn, lastSyncDate);
		return this.database.update(syncTable, args, idColumn+"="+rowId, null) > 0;
	}

	/**
	 * Leaves the stored state JSON as it is, which AppSettings.saveSync relies on when saveState
	 * is false.
	 */
	public boolean updateSync(long rowId, String name, String remoteUri, String localUri,boolean allowDelete, int syncType,int level, int sortOrder, String lastSyncDate){

        ContentValues args = new ContentValues();
        args.put(nameColumn, name);
        args.put(remoteUriColumn, remoteUri);
        args.put(localUriColumn, localUri);
        args.put(allowDeleteColumn, allowDelete);
        args.put(typeColumn, syncType);
		args.put(levelColumn, level);
        args.put(sortOrderColumn, sortOrder);
        args.put(lastSyncColumn, lastSyncDate);
        return this.database.update(syncTable, args, idColumn+"="+rowId, null) > 0;
    }

	/**
	 * Returns a Cursor over the bookmarks of the given server
	 * @return Cursor to the bookmark query results
	 */
	public Cursor queryBookmarks(long serverId) {
		// No ORDER BY is given, so rows come back in the database's own order.
		return this.database.query(bookmarksTable, new String[] { idColumn, serverIdColumn,commonNameColumn, rootUriColumn, sortOrderColumn }, serverIdColumn+"="+serverId, null, null, null, null);
	}


	/**
	 * Deletes specified bookmark
	 * @param rowId Database row id of the bookmark row to delete
	 * @return boolean indicating success
	 */
	public boolean deleteBookmark(long rowId){
		return this.database.delete(bookmarksTable, idColumn+"="+rowId, null) > 0;
	}

	/**
	 * Selects only the id and the two state columns. The cursor is not positioned, so
	 * AppSettings.refreshSync moves it to the first row itself.
	 */
	public Cursor querySyncState(long rowId){
        return this.database.query(syncTable, new String[] {idColumn,lastStateRemoteColumn,lastStateLocalColumn}, idColumn + "=" + rowId, null, null, null, null);
    }


	public boolean deleteSync(long rowId){
        return this.database.delete(syncTable, idColumn+"="+rowId, null) > 0;
    }

    /**
     * Omits the last-state JSON columns; querySyncState loads those per row.
     */
    public Cursor querySyncs(long serverId) {
        return this.database.query(syncTable, new String[] { idColumn, serverIdColumn,nameColumn, remoteUriColumn,localUriColumn,allowDeleteColumn,typeColumn,levelColumn,lastSyncColumn,sortOrderColumn }, serverIdColumn+"="+serverId, null, null, null, null);
    }


}
