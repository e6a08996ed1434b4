package net.ixvelix.webdisk.utils.b;

//
// Represents a GeoStyle found in a KML Style tag
//
public class GeoStyle {
	public String styleId, fillColor, lineColor;
	public float lineWidth;

	// constructor
	public GeoStyle(String styleId) {
		this.styleId = "";
		// These defaults stay in effect unless a LineStyle or PolyStyle supplies a color or width.
		lineWidth = 1F;
		lineColor = "#000000";
		fillColor = "#ff0000";
		this.styleId = styleId;
	}

	// Accepts a fillColor value like "aabbggrr" and stores it
	public void setFillColor(String fillColor) {
		// prefix 8-digit values lacking a leading "#"
		if (fillColor.length() == 8 && fillColor.startsWith("#") == false) {
			// Only exactly 8 characters without "#" get the prefix: "7f0000ff" becomes
			// "#7f0000ff". Other lengths pass through unchanged, and null throws
			// NullPointerException.
			fillColor = "#" + fillColor;
		}
		this.fillColor = fillColor;
	}

	// Accepts a lineColor value like "aabbggrr" and stores it
	public void setLineColor(String lineColor) {
		// prefix 8-digit values lacking a leading "#"
		if (lineColor.length() == 8 && lineColor.startsWith("#") == false) {
			lineColor = "#" + lineColor;
		}
		this.lineColor = lineColor;
	}

}
