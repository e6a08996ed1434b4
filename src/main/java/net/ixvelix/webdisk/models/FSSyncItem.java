/*
 * Extends FSItem with a sync state, a three-valued check mark and a parent link. toggleCheckState
 * cycles the check mark from unset to checked to unchecked and back to unset. The Parcel form
 * appends these fields after the FSItem ones.
 */
package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FSSyncItem extends FSItem
{
    public static final int SYNC_STATE_UNCHANGED = 0;

    public static final int SYNC_STATE_UPLOAD = 1;

    public static final int SYNC_STATE_DOWNLOAD = 2;

    public static final int SYNC_STATE_NEW = 3;

    /**
     * Holds one of the SYNC_STATE constants; it defaults to 0 (unchanged), but the copy
     * constructor sets NEW.
     */
    public int syncState = 0;

    /**
     * -1 is unset, 1 checked and 0 unchecked; this class assigns no other values.
     */
    private int checkState = -1;

    public FSSyncItem parent = null;

    protected FSSyncItem(Parcel parcel)
    {
        super(parcel);
        syncState = parcel.readInt();
        checkState = parcel.readInt();
        // Must read in the order writeToParcel writes; the parent is parcelled recursively along
        // with its own ancestors.
        parent = parcel.readParcelable(FSSyncItem.class.getClassLoader());
    }

    public FSSyncItem(FSItem item)
    {
        // Copies the location, size, type, name and dates only; the fingerprint stays null, so
        // toJson on the copy computes it.
        this.davUri = item.davUri;
        this.localPath = item.localPath;
        this.size = item.size;
        this.fileType = item.fileType;
        this.name = item.name;
        this.creationDate = item.creationDate;
        this.modifiedDate = item.modifiedDate;
        this.syncState = SYNC_STATE_NEW;
        this.checkState = -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(syncState);
        dest.writeInt(checkState);
        dest.writeParcelable(parent, flags);
    }

    /**
     * Field Reader-Creator.
     */
    public static final Parcelable.Creator CREATOR = new FSSyncItemCreator();

    /**
     * Checks to see if the item has a persisted or dirty mark for sync.
     * @return True if the item needs to be sync'd otherwise false.
     */
    public boolean isMarkedForSync() {
        // A dirty item, or any explicit check state (checked or unchecked), counts as marked.
        return (this.dirty || this.checkState > -1);
    }

    public boolean isChecked()
    {
        if (this.checkState > -1) {
            return (this.checkState == 1);
        }
        return false;
    }

    public boolean isUnchecked()
    {
        if (this.checkState > -1) {
            return (this.checkState == 0);
        }
        return false;
    }

    public boolean isCheckStateUnset()
    {
        return this.checkState == -1;
    }

    public void toggleCheckState()
    {
        if (this.checkState == -1) {
            this.checkState = 1;
        } else if (this.checkState == 1) {
            this.checkState = 0;
        } else {
            this.checkState = -1;
        }
    }

}
