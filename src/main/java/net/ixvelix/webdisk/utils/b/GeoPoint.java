package net.ixvelix.webdisk.utils.b;

//
// Represents a geographical point with optional label
//
public class GeoPoint extends GeoFeature {
	/**
	 * Degrees held as float, which keeps about seven significant digits: 8.5417831 is stored as
	 * roughly 8.541783.
	 */
	public float latitude, longitude;
	/**
	 * Null for unnamed GPX points; a KML Point takes its placemark's name, which may be null.
	 */
	public String label;

	// Constructor
	public GeoPoint(float latitude, float longitude, String label) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.label = label;
	}

}
