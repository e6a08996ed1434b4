package net.ixvelix.webdisk.utils.b;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

//
// SAX handler filling the features and styles of a KmlFile.
//
class KmlHandler extends DefaultHandler {

 final KmlFile kml;
 /**
  * State carried between SAX events: the open placemark, polygon, point list and style being
  * built.
  */
 private boolean inPlacemark = false;
 private Placemark placemark = null;
 private GeoPolygon polygon = null;
 public ArrayList points = null;
 private GeoStyle style = null;
 private String currentColor = null;
 private String currentWidth = null;
 private int placemarkStart = 0;

 KmlHandler(KmlFile kml) {
  this.kml = kml;
 }

 @Override
 public void characters(char buf[], int offset, int len) {
  // SAX may deliver one text node in several chunks, so they are appended; the buffer is replaced
  // at each start tag.
  this.kml.text.append(buf, offset, len);
 }

 @Override
 public void endDocument() {
  // Delete text buffer
  this.kml.text = null;
 }

 // define behaviour for kml tags encountered
 @Override
 public void endElement(String namespaceURI, String localName, String qName) {
  if (localName.equals("Placemark")) {
   // Finish reading of this placemark. Copy the features
   // collected so far to the placemark.
   this.inPlacemark = false;
   if (this.kml.features != null) {
    // Copies the features added since this placemark started;
    // kml.features itself is not cleared.
    this.placemark.features.addAll(this.kml.features.subList(this.placemarkStart, this.kml.features.size()));
   }
  } else if (localName.equals("name")) {
   // name of the hosting placemark
   if (this.inPlacemark) {
    // Names outside a Placemark, such as a Document name, are ignored.
    this.placemark.name = this.kml.text.toString();
   }
  } else if (localName.equals("styleUrl")) {
   // if we're inside a placemark, set its style url
   if (this.inPlacemark) {
    this.placemark.styleUrl = this.kml.text.toString();
   }
  } else if (localName.equals("Polygon")) {
   // attach the placemark's style, if known, and add the
   // polygon to the features
   if (this.polygon != null) {
    String styleUrl = null;
    GeoStyle style = null;
    if (this.placemark.styleUrl != null) {
     styleUrl = this.placemark.styleUrl;
     // "#lake" becomes "lake", matching the id under which the Style was stored.
     if (styleUrl.startsWith("#")) {
      styleUrl = styleUrl.substring(1);
     }
     // The Style must end before this polygon ends; a Style defined later in the file is not
     // found, and the polygon keeps a null style.
     if (this.kml.styles.containsKey(styleUrl)) {
      style = (GeoStyle) this.kml.styles.get(styleUrl);
      this.polygon.style = style;
     }
    }
    this.kml.features.add(this.polygon);
   }
  } else if (localName.equals("Point")) {
   // Point; we already have one point in the array, because
   // we created the array before parsing into it on the tag start
   if (this.points.size() == 1) {
    GeoPoint point = (GeoPoint) this.points.get(0);
    // Add name to the point from our placemark
    point.label = this.placemark.name;
    // Add this point to our KML features
    this.kml.features.add(this.points.get(0));
   }
  } else if (localName.equals("LineString")) {
   // LineString; collect the points into a new line
   GeoLine line = new GeoLine();
   // Lines from LineString never get a style, so they keep GeoLine's default color.
   line.points.addAll(this.points);
   this.kml.features.add(line);
  } else if (localName.equals("outerBoundaryIs")) {
   // end of outer ring; collect the points that we created
   // previously, so we can store them in the array here.
   if (this.inPlacemark) {
    if (this.points != null) {
     if (this.polygon != null) {
      // this.points was started at the LinearRing inside this boundary, so it holds only that
      // ring.
      this.polygon.outerRing.addAll(this.points);
     }
    }
   }
  } else if (localName.equals("innerBoundaryIs")) {
   // end of inner ring; add it as a hole
   if (this.inPlacemark) {
    if (this.points != null) {
     if (this.polygon != null) {
      // The list is stored by reference. The next LinearRing start assigns a new list, so later
      // coordinates do not reach this hole.
      this.polygon.holes.add(this.points);
     }
    }
   }
  } else if (localName.equals("coordinates")) {
   // coordinates are lon,lat tuples separated by whitespace
   String coords = this.kml.text.toString().trim();
   if (coords.length() > 0) {
    String[] lines = coords.split("\\s+");
    if (lines.length > 0) {
     for (String sLatLon : lines) {
      String lon = "", lat = "";
      String latlon[] = sLatLon.split(",");
      // Tuples with fewer than two comma-separated parts are skipped; a non-numeric part throws
      // NumberFormatException.
      if (latlon.length >= 2) {
       lon = latlon[0];
       lat = latlon[1];
       GeoPoint point = new GeoPoint(Float.parseFloat(lat), Float.parseFloat(lon), "");
       this.points.add(point);
      }
     }
    }
   }
  } else if (localName.equals("color")) {
   this.currentColor = this.kml.text.toString();
  } else if (localName.equals("width")) {
   this.currentWidth = this.kml.text.toString();
  } else if (localName.equals("LineStyle")) {
   if (this.currentColor != null && this.style != null) {
    // KML text like "7f0000ff" is stored as "#7f0000ff", still in aabbggrr byte order.
    this.style.setLineColor(this.currentColor);
   }
   if (this.currentWidth != null && this.style != null) {
    // "2.5" becomes 2.5F; a non-numeric width throws NumberFormatException.
    this.style.lineWidth = Float.parseFloat(this.currentWidth);
   }
   // Cleared so that values do not carry into the next LineStyle or PolyStyle.
   this.currentColor = null;
   this.currentWidth = null;
  } else if (localName.equals("PolyStyle")) {
   if (this.currentColor != null && this.style != null) {
    this.style.setFillColor(this.currentColor);
   }
   // PolyStyle uses only the color, but clears the width as well.
   this.currentColor = null;
   this.currentWidth = null;
  } else if (localName.equals("Style")) {
   // Save the currently active style, if any
   if (this.style != null) {
    // Keyed by id without "#", matching the stripped styleUrl; a later Style with the same id
    // replaces the earlier one.
    this.kml.styles.put(this.style.styleId, this.style);
    this.style = null;
   }
  }
 }

 @Override
 public void startDocument() {
  // A new feature list per parse, so each load starts with no features.
  this.kml.features = new ArrayList();
 }

 @Override
 public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
  // Reset text buffer (we may never use it)
  this.kml.text = new StringBuffer();
  // Each Placemark element initiates a new
  // overlay feature
  if (localName.equals("Placemark")) {
   // Create new empty placemark
   this.inPlacemark = true;
   // Replaces the previous placemark; inPlacemark stays true until the Placemark end tag.
   this.placemark = new Placemark(this.kml);
   this.placemarkStart = this.kml.features != null ? this.kml.features.size() : 0;
  } else if (localName.equals("name")) {
   // handled at the end tag
  } else if (localName.equals("Polygon")) {
   this.polygon = new GeoPolygon();
  } else if (localName.equals("LinearRing")) {
   // we do not act on the ring element itself, but init a point array
   // here already in order to enable collecting following coordinates
   this.points = new ArrayList();
  } else if (localName.equals("LineString")) {
   // init a point array to enable collecting following coordinates
   this.points = new ArrayList();
  } else if (localName.equals("Point")) {
   // init a point array to enable collecting the following (1) coordinate, if any
   this.points = new ArrayList();
  } else if (localName.equals("Style")) {
   // A Style without an id creates nothing, and its end tag stores nothing.
   String styleId = atts.getValue("id");
   if (styleId != null) {
    // Create a new style, registered at the end of the tag
    this.style = new GeoStyle(styleId);
   }
  }
 }

}
