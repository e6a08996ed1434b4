/*
 * Holds a server's address and display name, filled from a database cursor row or built from a URI
 * alone or with a name.
 */
package net.ixvelix.webdisk.models;

import android.database.Cursor;

import net.ixvelix.webdisk.utils.StringUtil;

public class ServerInfo {

	/**
	 * Columns are looked up by name, so the cursor must contain server_id, commonName, rootURI,
	 * sortOrder and _id.
	 */
	public ServerInfo(Cursor c) {
		super();
		this.serverId = c.getLong(c.
				getColumnIndex("server_id"));
		this.commonName = c.getString(c.
				getColumnIndex("commonName"));
		this.rootUri = c.getString(c.
				getColumnIndex("rootURI"));
		this.sortOrder = c.getInt(c.
				getColumnIndex("sortOrder"));
		this.rowId = c.getLong(c.
				getColumnIndex("_id"));
	}

	/**
	 * Derives the name from the URI: the last URL segment for http addresses, otherwise the base
	 * name of the path.
	 */
	public ServerInfo(String rootUri) {
		super();
		this.rootUri = rootUri;
		if (isHttp()) {
			this.commonName = StringUtil.
					getFileNameFromUrlString(this.rootUri);
		} else {
			this.commonName = StringUtil.
					getBaseName(this.rootUri);
		}
	}
	
	public ServerInfo(String commonName, String rootUri) {
		super();
		this.commonName = commonName;
		this.rootUri = rootUri;
	}
	
	private String commonName = "";
	private String rootUri = "";
	/**
	 * These stay -1 unless a cursor row or a setter supplies them.
	 */
	private long serverId = -1;
	private long rowId = -1;
	private int sortOrder = -1;

	public int getSortOrder() {
		return sortOrder;
	}

	public long getRowId() {
		return rowId;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public boolean isHttp() {
		return rootUri != null && rootUri.startsWith("http");
	}
	public long getServerId() {
		return serverId;
	}

	public String getRootUri() {
		return rootUri;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setRootUri(String rootUri) {
		this.rootUri = rootUri;
	}
	
	
	
	
}
