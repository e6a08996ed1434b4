// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
// Its getters are not called by the app: the map test (MediaMapTest) reads the result back through them.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private String title;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
}
