/*
 * Parcelable creator for FSItem: the untyped createFromParcel and newArray delegate to typed
 * helpers that build an FSItem from a Parcel or an FSItem array.
 */
package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

final class FSItemCreator implements Parcelable.Creator {
	
	public FSItem createItem(Parcel source) {
        return new FSItem(source);
    }
    public FSItem[] createItemArray(int size) {
        return new FSItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createItemArray(size);
    }
	
}
