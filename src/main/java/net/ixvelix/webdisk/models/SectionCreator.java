/*
 * Parcelable creator that rebuilds ePubTOCSection objects from a Parcel, with the untyped
 * interface methods passing through to typed helpers.
 */
package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SectionCreator implements Parcelable.Creator {
	public ePubTOCSection createSection(Parcel p) { return new ePubTOCSection(p); }
	public ePubTOCSection[] newSectionArray(int size) { return new ePubTOCSection[size]; }

	@Override
	public Object createFromParcel(Parcel p) { return createSection(p); }

	/**
	 * Gives an array of the requested length whose slots are all null.
	 */
	@Override
	public Object[] newArray(int size) { return newSectionArray(size); }
}
