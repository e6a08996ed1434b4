// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: the bounds to show and the padding in pixels around them. */
public final class CameraUpdate {
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}
