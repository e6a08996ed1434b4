/*
 * Parcelable creator for FSSyncItem: the untyped framework callbacks delegate to typed helpers
 * that build one item from a Parcel or an array.
 */
package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

final class FSSyncItemCreator implements Parcelable.Creator {
	public FSSyncItem createSyncItem(Parcel source) {
        return new FSSyncItem(source);
    }
    public FSSyncItem[] createSyncItemArray(int size) {
        // The array's elements start null; the Parcel machinery fills them.
        return new FSSyncItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createSyncItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createSyncItemArray(size);
    }
}
