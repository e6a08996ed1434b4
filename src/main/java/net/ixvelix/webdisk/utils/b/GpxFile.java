package net.ixvelix.webdisk.utils.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

//
// GPX file parsing with SAX into our own geo model.
//
public class GpxFile extends GeoFile {

 /**
  * Buffer shared with GpxHandler; it is replaced at every start tag and nulled at document end.
  */
 StringBuffer text;
 GeoLine currentPath;
 /**
  * Boxed so that null can mark a point without both lat and lon; such points are dropped at their
  * end tag.
  */
 Float latitude = null;
 Float longitude = null;
 ArrayList routes, tracks;
 private ArrayList spare;
 String name;
 ArrayList waypoints;

 // return list of all point features
 @Override
 public ArrayList getPoints() {
  // Null before load; after load this is the field itself, not a copy.
  return waypoints;
 }

 // return list of all line features
 @Override
 public ArrayList getLines() {
  // Routes first, then tracks, each in file order. Call only after load, because both lists are
  // null before it.
  ArrayList<GeoLine> result = new ArrayList();
  result.addAll(routes);
  result.addAll(tracks);
  return result;
 }

 // load and parse a gpx file into the arrays available as
 // class properties
 @Override
 public void load(String gpxpath) {
  // Recreated on every load, so a second load replaces the earlier results instead of appending to
  // them.
  routes = new ArrayList();
  tracks = new ArrayList();
  waypoints = new ArrayList();
  SAXParserFactory pf = SAXParserFactory.newInstance();
  // Only checked parser and I/O exceptions are caught and printed; a non-numeric lat or lon
  // escapes as NumberFormatException. On failure the lists keep whatever was added before it.
  try {
   // parse the XML as an XML input source
   File gpxfile = new File(gpxpath);
   SAXParser parser = pf.newSAXParser();
   XMLReader xr = parser.getXMLReader();
   // do not resolve external entities
   xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
   // The handler writes straight into this object's fields, so the lists above must exist before
   // parsing starts.
   GpxHandler gpxHandler = new GpxHandler(this);
   xr.setContentHandler(gpxHandler);
   try (FileInputStream in = new FileInputStream(gpxfile)) {
    xr.parse(new InputSource(in));
   }
  } catch (ParserConfigurationException pce) {
   pce.printStackTrace();
  } catch (SAXException sax) {
   sax.printStackTrace();
  } catch (FileNotFoundException fnf) {
   fnf.printStackTrace();
  } catch (IOException io) {
   io.printStackTrace();
  }
 }

}
