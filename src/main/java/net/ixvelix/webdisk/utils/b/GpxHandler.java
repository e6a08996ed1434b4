package net.ixvelix.webdisk.utils.b;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

//
// SAX handler filling the geo model of a GpxFile
class GpxHandler extends DefaultHandler {

 /**
  * The handler keeps no parse state of its own; all of it lives in fields of the GpxFile.
  */
 final GpxFile gpx;

 GpxHandler(GpxFile gpx) {
  this.gpx = gpx;
 }

 @Override
 public void startElement(String namespace, String localName, String qName, Attributes atts) {
  // Reset text buffer (we may never use it)
  this.gpx.text = new StringBuffer();
  // Text is collected only since the latest start tag, so the end tag of <name>Trail</name> sees
  // just "Trail". A new trk or rte replaces any unfinished path, and the end tag decides which
  // list receives it.
  if (qName.equals("trk")) {
   // start a new path
   this.gpx.currentPath = new GeoLine();

  } else if (qName.equals("rte")) {
   // start a new path
   this.gpx.currentPath = new GeoLine();

  } else if (qName.equals("trkseg")) {
   // not implemented here at all
  } else if (qName.equals("rtept")) {
   // Routes are just nodes on a line, but parsed almost
   // identical to waypoint.
   this.gpx.name = null;
   //Routes also carry lat/lon attribs
   String latstr = atts.getValue("lat");
   String lonstr = atts.getValue("lon");
   // Both attributes must be present. If either is missing, both are cleared and the end tag drops
   // the point.
   if (latstr == null || lonstr == null) {
    this.gpx.longitude = this.gpx.latitude = null;
   } else {
    // "47.5" parses to 47.5F, while an empty or non-numeric attribute throws
    // NumberFormatException.
    this.gpx.latitude = Float.parseFloat(latstr);
    this.gpx.longitude = Float.parseFloat(lonstr);
   }
  } else if (qName.equals("trkpt")) {
   // reset the name for every point encountered
   this.gpx.name = null;
   //Trackpoint carry lat/lon attribs
   String latstr = atts.getValue("lat");
   String lonstr = atts.getValue("lon");
   if (latstr == null || lonstr == null) {
    this.gpx.longitude = this.gpx.latitude = null;
   } else {
    this.gpx.latitude = Float.parseFloat(latstr);
    this.gpx.longitude = Float.parseFloat(lonstr);
   }
  } else if (qName.equals("wpt")) {
   // reset the name for every point encountered
   this.gpx.name = null;
   // waypoint carry lat/lon attribs
   String latstr = atts.getValue("lat");
   String lonstr = atts.getValue("lon");
   if (latstr == null || lonstr == null) {
    this.gpx.longitude = this.gpx.latitude = null;
   } else {
    this.gpx.latitude = Float.parseFloat(latstr);
    this.gpx.longitude = Float.parseFloat(lonstr);
   }
  } else if (qName.equals("name")) { // the parent tag will determine,
   // whether this name applies to the track
   // or the waypoint!
  } else if (qName.equals("gpxx:DisplayColor")) {
   // handled at the end tag
  }
 }

 @Override
 public void endElement(String namespaceURI, String localName, String qName) {
  if (qName.equals("trkseg")) {
  } else if (qName.equals("trkpt")) {
   // End of track point;
   if (this.gpx.latitude != null && this.gpx.longitude != null) {
    // The name was cleared at the point's start tag, so an unnamed point never inherits the
    // previous label. A trkpt outside any trk finds currentPath null and throws
    // NullPointerException.
    if (this.gpx.name != null) {
     // Add new trackpoint, including a named marker
     this.gpx.currentPath.points.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       this.gpx.name));
    } else {
     // Add new trackpoint without any label
     this.gpx.currentPath.points.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       null));
    }
   }
  } else if (qName.equals("wpt")) {
   // End of waypoint;
   if (this.gpx.latitude != null && this.gpx.longitude != null) {
    // Waypoints do not depend on currentPath, so they are collected inside or outside tracks and
    // routes.
    if (this.gpx.name != null) {
     // Add new waypoint, including a named marker
     this.gpx.waypoints.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       this.gpx.name));
    } else {
     // Add new waypoint without any label
     this.gpx.waypoints.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       null));
    }
   }
  } else if (qName.equals("rtept")) {
   // End of route point;
   if (this.gpx.latitude != null && this.gpx.longitude != null) {
    if (this.gpx.name != null) {
     // Add new route point, including a named marker
     this.gpx.currentPath.points.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       this.gpx.name));
    } else {
     // Add new route point without any label
     this.gpx.currentPath.points.add(new GeoPoint((float) this.gpx.latitude, (float) this.gpx.longitude,
       null));
    }
   }
  } else if (qName.equals("name")) {
   // Name is used by the enclosing tag end
   this.gpx.name = String.format("%s", this.gpx.text.toString());
  } else if (qName.equals("trk")) {
   // Track finished... add to the list of lines
   // Note: multiple track segments are merged into one track
   if (this.gpx.currentPath != null) {
    this.gpx.tracks.add(this.gpx.currentPath);
    // Nulled so that a later DisplayColor or point outside any trk or rte does not reach this
    // line.
    this.gpx.currentPath = null;
   }
  } else if (qName.equals("rte")) {
   // Route ended...
   if (this.gpx.currentPath != null) {
    // add the new route to the list of routes
    this.gpx.routes.add(this.gpx.currentPath);
    this.gpx.currentPath = null;
   }
  } else if (qName.equals("gpxx:DisplayColor")) {
   // React on it only within a track or route.
   if (this.gpx.currentPath != null) {
    // Uses the text since the DisplayColor start tag: for example, "DarkRed" maps to Color.RED
    // through setColor.
    this.gpx.currentPath.setColor(String.format("%s", this.gpx.text.toString()));
   }
  }
}

 // Even here we do not deal with any markup but just accumulate character content
 // for processing inside end-tag event (if required, think waypoint names!)
 @Override
 public void characters(char buf[], int offset, int len) {
  // SAX may split one text node over several calls, so chunks are appended rather than assigned.
  this.gpx.text.append(buf, offset, len);
 }

 @Override
 public void endDocument() {
  // Clean up if necessary
  this.gpx.latitude = null;
  this.gpx.longitude = null;
  this.gpx.name = null;
  this.gpx.text = null;
 }

}
