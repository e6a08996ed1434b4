// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
// Its toString is not called by the app: the map test (MediaMapTest) compares points with it.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
