package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Parcelable.Creator for Sync, on the pattern of FSItemCreator.
 */
final class SyncCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new Sync(source);
	}

	/**
	 * Returns a Sync[] so typed array reads from a Parcel work.
	 */
	@Override
	public Object[] newArray(int size) {
		return new Sync[size];
	}
}
