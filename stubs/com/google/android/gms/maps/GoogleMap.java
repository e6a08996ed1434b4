// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
// Only what MapViewActivity and GeoPolygon call; it draws nothing and keeps what it is given.
// Its getters are not called by the app: the map test (MediaMapTest) reads the result back through them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the shapes added and the last camera bounds, so the result can be read back. */
public final class GoogleMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraUpdate camera = null;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public List<PolygonOptions> getPolygons() {
		return polygons;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/** Bounds of the last camera update, or null when the camera was never moved. */
	public LatLngBounds getCameraBounds() {
		return camera == null ? null : camera.bounds;
	}
}
