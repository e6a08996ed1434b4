// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds);
	}
}
