/*
 * Holds a polyline: an ordered list of GeoPoints, an optional name and an Android colour int that
 * starts as red. setColor looks a colour name up, ignoring case, in a table built by the
 * constructor; names not in the table give red, and purple, brown and darkred map to red as well.
 */
package net.ixvelix.webdisk.utils.b;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

//
//Container for a geo line (=polyline)
//
public class GeoLine extends GeoFeature {

 public int color;
 public String name;
 public ArrayList<GeoPoint> points;
 /**
  * Built anew for each line; every key is lowercase, so it matches setColor's lowered input.
  */
 HashMap<String, Integer> colorByName;

 public GeoLine() {
  color = Color.RED;
  name = null;
  colorByName = new HashMap<String, Integer>();
  // initialise the colour array
  colorByName.put("green", Color.GREEN);
  colorByName.put("red", Color.RED);
  colorByName.put("blue", Color.BLUE);
  colorByName.put("black", Color.BLACK);
  colorByName.put("yellow", Color.YELLOW);
  colorByName.put("purple", Color.RED);
  colorByName.put("brown", Color.RED);
  colorByName.put("darkred", Color.RED);
  colorByName.put("darkgreen", Color.GREEN);
  colorByName.put("darkyellow", Color.YELLOW);
  colorByName.put("darkblue", Color.BLUE);
  colorByName.put("darkmagenta", Color.MAGENTA);
  colorByName.put("darkcyan", Color.CYAN);
  colorByName.put("lightgray", Color.LTGRAY);
  colorByName.put("darkgray", Color.DKGRAY);
  colorByName.put("magenta", Color.MAGENTA);
  colorByName.put("cyan", Color.CYAN);
  colorByName.put("white", Color.WHITE);
  colorByName.put("transparent", Color.TRANSPARENT);
  points = new ArrayList<GeoPoint>();
 }

 // Link the colour names with the Android constants;
 // unknown names fall back to red
 public void setColor(String name) {
  // Lowercasing lets "Blue" or "BLUE" find the "blue" key; a null name throws here.
  name = name.toLowerCase();
  if (colorByName.containsKey(name))
   color = colorByName.get(name);
  else
   color = Color.RED;
 }

}
