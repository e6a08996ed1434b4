package net.ixvelix.webdisk.utils.b;

import java.util.ArrayList;

// when we encounter a placemark element start tag, we create a new placemark
// which will keep the following properties
class Placemark {

 public String name;
 public String styleUrl;
 final KmlFile kml;
 // list of other features included in the placemark
 public ArrayList features;

 public Placemark(KmlFile kml) {
  this.kml = kml;
  // Starts empty and is filled once, at the Placemark end tag.
  this.features = new ArrayList();
 }
}
