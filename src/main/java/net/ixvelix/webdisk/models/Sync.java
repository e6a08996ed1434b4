/*
 * Holds one sync configuration: a named pairing of a remote URI on a server with a local folder,
 * plus its type, level, delete permission and last-sync time. Instances come from a database
 * Cursor, a server id or a Parcel, and each constructor resolves the Site through AppSettings. The
 * last remote and local state maps are loaded separately by loadStateFromCursor and, when absent,
 * requested again through AppSettings.refreshSync; they are not parcelled.
 */
package net.ixvelix.webdisk.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.utils.StateJson;
import net.ixvelix.webdisk.utils.StringUtil;

public class Sync implements Parcelable
{
	private String name = "";
	private String remoteUri = "";
	private String localUri = "";
	/**
	 * -1 means no server; loadServer then skips the lookup and server stays null.
	 */
	private long serverId = -1;
	private long rowId = -1;
	private int sortOrder = -1;
	/**
	 * -1 means unset; getType and getTypeString report it as 0.
	 */
	private int type = -1;
	private int level = 0;
	private Date lastSync = null;
	private String displayLabel = null;
	private String description = null;
	private HashMap lastStateRemote = null;
	private HashMap lastStateLocal = null;
	private boolean allowDelete = false;
	private Site server = null;

	public Sync(long serverId)
	{
		this.serverId = serverId;
		loadServer();
	}

	public Sync(Cursor cursor)
	{
		// Column names must match the sync table's columns. The state maps are left null here and
		// are loaded later by loadStateFromCursor.
		this.serverId = cursor.getLong(cursor.getColumnIndex("server_id"));
		this.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.remoteUri = cursor.getString(cursor.getColumnIndex("remoteURI"));
		this.localUri = cursor.getString(cursor.getColumnIndex("localURI"));
		this.allowDelete = cursor.getInt(cursor.getColumnIndex("allow_delete")) != 0;
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.level = cursor.getInt(cursor.getColumnIndex("level"));
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		try
		{
			// A stored date that does not match MM/dd/yyyy HH:mm:ss is treated as never synced
			// rather than failing the load.
			String lastSync = cursor.getString(cursor.getColumnIndex("last_sync"));
			if (lastSync != null)
				this.lastSync = fmt.parse(lastSync);
			else
				this.lastSync = null;
		}
		catch (ParseException e)
		{
			this.lastSync = null;
		}
		this.sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		this.lastStateRemote = null;
		this.lastStateLocal = null;
		loadServer();
	}

	Sync(Parcel in)
	{
		serverId = in.readLong();
		rowId = in.readLong();
		name = in.readString();
		remoteUri = in.readString();
		localUri = in.readString();
		allowDelete = in.readInt() == 1;
		type = in.readInt();
		level = in.readInt();
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		try
		{
			// writeToParcel sends the date through getLastSyncDate, which gives "" when unset;
			// parsing "" throws, so an unset date comes back null. Seconds survive the trip, but
			// milliseconds do not.
			String lastSync = in.readString();
			if (lastSync != null)
				this.lastSync = fmt.parse(lastSync);
			else
				this.lastSync = null;
		}
		catch (ParseException e)
		{
			this.lastSync = null;
		}
		sortOrder = in.readInt();
		// The Site is looked up again rather than parcelled.
		loadServer();
	}

	private void loadServer()
	{
		if (serverId > -1)
		{
			server = AppSettings.getInstance().getServer(serverId);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order must match the Parcel constructor; the state maps are not written.
		out.writeLong(serverId);
		out.writeLong(rowId);
		out.writeString(name);
		out.writeString(remoteUri);
		out.writeString(localUri);
		out.writeInt(allowDelete ? 1 : 0);
		out.writeInt(type);
		out.writeInt(level);
		out.writeString(this.getLastSyncDate());
		out.writeInt(sortOrder);
	}

	public static final Parcelable.Creator CREATOR = new SyncCreator();

	public long getServerId()
	{
		return serverId;
	}

	public void setServerId(long serverId)
	{
		this.serverId = serverId;
	}

	public String getName()
	{
		return name;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public long getRowId()
	{
		return rowId;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public void setRowId(long rowId)
	{
		this.rowId = rowId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRemoteUri()
	{
		return remoteUri;
	}

	public void setRemoteUri(String remoteUri)
	{
		this.remoteUri = remoteUri;
	}

	public String getLocalUri()
	{
		return localUri;
	}

	public void setLocalUri(String localUri)
	{
		this.localUri = localUri;
	}

	public int getType()
	{
        if (type > -1)
        {
            return type;
        }
        return 0;
    }

	public String getTypeString()
	{
        if (type > -1)
        {
            return String.valueOf(type);
        }
		return "0";
	}

	public String getTypeTitle(Context context)
	{
        if (type > -1)
        {
            // Types 0, 1 and 2 map to string resources; any other value gives "".
            switch (type)
            {
                case 0:
                    return context.getString(R.string.title_full);

                case 1:
                    return context.getString(R.string.title_subscribe);

                case 2:
                    return context.getString(R.string.title_contribute);
            }
        }
		return "";
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isAllowDelete()
	{
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete)
	{
		this.allowDelete = allowDelete;
	}

	public String getLastSyncDate()
	{
		SimpleDateFormat toServer = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

		if (this.lastSync != null)
		{
			return toServer.format(this.lastSync);
		}
		else
		{
			return "";
		}
	}

	public String getLastSyncLabel()
	{
		// No locale is passed, so month names follow the default locale, unlike the other formats
		// here.
		SimpleDateFormat toServer = new SimpleDateFormat("dd' 'MMM' 'yyyy' 'HH':'mm':'ss");

		if (this.lastSync != null)
		{
			return toServer.format(this.lastSync);
		}
		else
		{
			return "never";
		}
	}

	public void setLastSync(Date lastSync)
	{
		this.lastSync = lastSync;
	}

	public void loadStateFromCursor(Cursor cursor)
	{
		// A null or empty column leaves the map null, which makes the map getters ask AppSettings
		// to refresh.
		String json = cursor.getString(cursor.getColumnIndex("last_state_remote"));
		if (json != null && json.length() > 0)
		{
			this.lastStateRemote = StateJson.fromJson(json);
		}
		else
		{
			this.lastStateRemote = null;
		}

		json = cursor.getString(cursor.getColumnIndex("last_state_local"));
		if (json != null && json.length() > 0)
		{
			this.lastStateLocal = StateJson.fromJson(json);
		}
		else
		{
			this.lastStateLocal = null;
		}
	}

	public HashMap getLastStateRemoteMap()
	{
		if (this.lastStateRemote != null)
		{
			return this.lastStateRemote;
		}
		else
		{
			// If the field is still null after the refresh, a new empty map is returned and not
			// stored, so changes made to it are not kept.
			AppSettings.getInstance().refreshSync(this);

			if (this.lastStateRemote != null)
			{
				return this.lastStateRemote;
			}
		}

		return new HashMap();
	}

	public String getLastStateRemoteJson()
	{
		// An empty map serialises as "" just like a null one, so it reads back as null in
		// loadStateFromCursor.
		if (this.lastStateRemote != null && this.lastStateRemote.size() > 0)
		{
			return StateJson.toJson(this.lastStateRemote).toString();
		}
		else
		{
			return "";
		}
	}

	public void setLastStateRemote(HashMap map)
	{
		this.lastStateRemote = map;
	}

	public HashMap getLastStateLocalMap()
	{
		if (this.lastStateLocal != null)
		{
			return this.lastStateLocal;
		}
		else
		{
			// Same refresh-and-fallback as getLastStateRemoteMap.
			AppSettings.getInstance().refreshSync(this);

			if (this.lastStateLocal != null)
			{
				return this.lastStateLocal;
			}
		}

		return new HashMap();
	}

	public String getLastStateLocalJson()
	{
		if (this.lastStateLocal != null && this.lastStateLocal.size() > 0)
		{
			return StateJson.toJson(this.lastStateLocal).toString();
		}
		else
		{
			return "";
		}
	}

	public void setLastStateLocal(HashMap map)
	{
		this.lastStateLocal = map;
	}

	public Site getServer()
	{
		return server;
	}

	public String getRemoteUrl()
	{
		String url = null;

		if (this.remoteUri != null && this.server != null)
		{
			// An absolute http or https URI is used as is. Otherwise it is joined onto the
			// server's display name, with trailing slashes trimmed; if the result starts with
			// "/http", the leading slash is dropped. The result is null when remoteUri or the
			// server is missing.
			if (this.remoteUri.startsWith("http:") || this.remoteUri.startsWith("https:"))
			{
				url = this.remoteUri;
			}
			else
			{
				url = StringUtil.removeTrailingSlash(this.server.getDisplayName());
				url = StringUtil.joinPath(url, this.remoteUri);
				url = StringUtil.removeTrailingSlash(url);
				if (url.startsWith("/http"))
				{
					url = url.substring(1);
				}
			}
		}

		return url;
	}

	public String getLocalPath()
	{
		if (this.localUri != null)
		{
			return this.localUri;
		}

		return null;
	}
}
