package net.ixvelix.webdisk.utils.b;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

//
// Represents GeoModel polygon shape
//
public class GeoPolygon extends GeoFeature {
	// GeoPoints of the outer ring, and one list of GeoPoints
	// per hole
	public ArrayList outerRing, holes;

	// Constructor
	public GeoPolygon() {
		// Both lists start empty and never null, so a polygon without holes yields an empty hole
		// list.
		outerRing = new ArrayList();
		holes = new ArrayList();
	}

	// Return an array of arrays of LatLng; the outer array has
	// as many entries as there are internal holes, whereas the
	// inner array contain LatLng points for the Nth hole.
	public ArrayList getHoleCoordinates() {
		// One ArrayList<LatLng> per hole, in the order the holes were added.
		ArrayList result = new ArrayList();
		for (Object holeObj : holes) {
			ArrayList ring = (ArrayList) holeObj;
			ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
			for (Object o : ring) {
				// Ring entries must be GeoPoint; any other element throws ClassCastException here.
				GeoPoint pt = (GeoPoint) o;
				LatLng latlng = new LatLng(pt.latitude, pt.longitude);
				latlngs.add(latlng);
			}
			result.add(latlngs);
		}
		return result;
	}

	// Add the polygon's outer ring to given options and
	// return the coordinates of the ring
	public ArrayList addOuterRingTo(com.google.android.gms.maps.model.LatLngBounds.Builder options) {
		// Each point goes both to options and to the returned list, so both hold the ring in the
		// same order.
		ArrayList coords = new ArrayList<LatLng>();
		for (Object point : outerRing) {
			GeoPoint pt = (GeoPoint) point;
			LatLng latlng = new LatLng(pt.latitude, pt.longitude);
			options.include(latlng);
			coords.add(latlng);
		}
		return coords;
	}

}
