/*
 * Opens the SQLite file "WebDAV.sqlite" at schema version 10 and keeps its tables in step with
 * that version. A fresh database gets the servers, bookmarks and sync tables in their full current
 * layout from onCreate. An existing database at an older version goes through onUpgrade, which
 * chooses a single branch from the old and new version numbers. That branch re-runs the table
 * creation with IF NOT EXISTS and adds later columns with ALTER TABLE, catching SQLException so
 * that a table or column that already exists does not stop the upgrade.
 */
package net.ixvelix.webdisk.models;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.ixvelix.webdisk.utils.Log2;

class SettingsDatabaseHelper extends SQLiteOpenHelper {
	SettingsDatabaseHelper(Context context) {
		// The version number 10 is what the platform compares with the stored version, and a
		// higher constructor value leads to onUpgrade; the null factory gives the default cursor.
		super(context, "WebDAV.sqlite", null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This table includes the Wake on Lan and dirTreeFallback columns, so a fresh install
		// needs none of the ALTER statements from onUpgrade.
		db.execSQL("create table servers (_id integer primary key autoincrement, uuid varchar, commonName varchar, username varchar, password varchar, rootURI varchar,wol_mac varchar,wol_password varchar,wol_port varchar,wol_wan_ip varchar, sortOrder int, dirTreeFallback int);");
		db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
		db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log2.e("SettingsDBAdapter", "Upgrading database from version "+oldVersion+" to "+newVersion);
		// Only the first matching test runs. Example: upgrading from 7 to 10 fails the tests for
		// 3, 4, 8 and 9 and runs the newVersion == 10 branch. Upgrading from 2 to 10 also lands
		// there, because the first test needs newVersion 3.
		if( oldVersion == 2 && newVersion == 3)
			db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
		else if(oldVersion <= 3 && newVersion == 4) {
			db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
			db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
		}
		else if(newVersion == 8) {
			// Each statement has its own try, so if one fails, the statements after it still run
			// and the error is only logged.
			try {
				db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			try {
				db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			// If sync was just created above, it already has level, so this ALTER throws; the
			// error is logged and the upgrade goes on.
			try { db.execSQL("ALTER TABLE sync ADD COLUMN level int"); } catch (SQLException ex) {Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());}
			
		}
		else if(newVersion == 9 ) {
			try {
				db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			try {
				db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			try { db.execSQL("ALTER TABLE sync ADD COLUMN level int"); } catch (SQLException ex) {Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());}

			// The four statements share one try, so the first failure ends the block, the later
			// columns are not attempted, and nothing is logged.
			try { // Wake on Lan columns	
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_mac varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_password varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_port varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_wan_ip varchar");
			} catch (SQLException ex) {/* columns may already exist */}
		}
		else if(newVersion == 10) {
			// This branch repeats the steps for version 9 and then adds dirTreeFallback, so a
			// database at any older version reaches the full servers layout.
			try {
				db.execSQL("create table IF NOT EXISTS bookmarks (_id integer primary key autoincrement, server_id integer, commonName varchar, rootURI varchar, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			try {
				db.execSQL("create table IF NOT EXISTS sync (_id integer primary key autoincrement, server_id integer, name varchar, remoteURI varchar, localURI varchar,type int,last_sync varchar, last_state_remote varchar, last_state_local varchar, allow_delete int,level int, sortOrder int);");
			} catch (SQLException ex) {
				Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());
			}
			try { db.execSQL("ALTER TABLE sync ADD COLUMN level int"); } catch (SQLException ex) {Log2.logError("SettingsDBAdapter","Error: "+ex.getLocalizedMessage());}

			try { // Wake on Lan columns	
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_mac varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_password varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_port varchar");
				db.execSQL("ALTER TABLE servers ADD COLUMN wol_wan_ip varchar");
			} catch (SQLException ex) {/* columns may already exist */}
			
			// An SQLException here, for instance when the column already exists, is ignored
			// without logging.
			try { // dirTreeFallback column	
				db.execSQL("ALTER TABLE servers ADD COLUMN dirTreeFallback int");
			} catch (SQLException ex) {}
		}
	}
}
