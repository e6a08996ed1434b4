package net.ixvelix.webdisk.utils.b;

import java.util.ArrayList;

import net.ixvelix.webdisk.utils.StringUtil;

//
// Base class for all geo-data file types.
//
public class GeoFile {

	// Create an instance of a geo-data file by file name extension
	public static GeoFile forExtension(String name) {
		// Stays null for any extension other than gpx, kml or kmz, so callers must handle a null
		// result for other files.
		GeoFile result = null;
		// Lowercasing makes the match case-insensitive: "GPX" and "Kmz" select the same classes as
		// "gpx" and "kmz".
		String extension = StringUtil.getExtension(name).toLowerCase();
		// Depending on extension, create one of the specialized
		// subclasses of GeoFile
		if (extension.compareTo("gpx") == 0) {
			result = new GpxFile();
		} else if (extension.compareTo("kml") == 0 || extension.compareTo("kmz") == 0) {
			// kml and kmz both map to KmlFile, and KmlFile.load checks the extension again to
			// decide whether to extract.
			result = new KmlFile();
		}
		return result;
	}

	// Load geo-data file from local file system path. The subclass
	// must take care of parsing file content and initializing its
	// own data structures. Override in subclass
	public void load(String path) {
	}

	public static void reset() {
	}

	// return list of all point features
	public ArrayList getPoints() {
		// this is just a stub
		ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
		// Each call returns a new empty list and never null, so callers can iterate without a null
		// check.
		return result;
	}

	// return list of all line features
	public ArrayList getLines() {
		// this is just a stub
		ArrayList<GeoLine> points = new ArrayList<GeoLine>();
		return points;
	}

	// return list of all polygons
	public ArrayList getPolygons() {
		// this is just a stub
		ArrayList<GeoPolygon> polygons = new ArrayList<GeoPolygon>();
		return polygons;
	}

}
