// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: the bounds to show. */
public final class CameraUpdate {
	public final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
