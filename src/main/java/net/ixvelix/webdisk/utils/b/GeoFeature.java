package net.ixvelix.webdisk.utils.b;

//
// Represents any Geographical feature
//
public class GeoFeature {
	public GeoStyle style;

	public GeoFeature() {
		// Null means no style; in the parsers shown, only KML polygons with a resolvable styleUrl
		// get one.
		style = null;
	}
}
