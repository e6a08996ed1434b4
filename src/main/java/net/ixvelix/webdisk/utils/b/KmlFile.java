package net.ixvelix.webdisk.utils.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.ZipArchiver;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

//
// KML/KMZ file parsing with SAX into our own geo model.
//
public class KmlFile extends GeoFile {

 /**
  * Buffer shared with KmlHandler; it is replaced at every start tag and nulled at document end.
  */
 StringBuffer text;
 /**
  * Null until startDocument assigns a new list, so the getters return empty lists before load.
  */
 public ArrayList features = null;
 /**
  * Keyed by style id without "#". Only the constructor creates it, so styles from an earlier load
  * stay in the map.
  */
 HashMap styles;
 private String path;

 public KmlFile() {
  styles = new HashMap();
 }

 /**
  * Extracts into <cacheDir>/kml/ and returns the last .kml entry found; listFiles gives no
  * guaranteed order, so with several .kml files the choice is not fixed.
  */
 private String extractKml(String kmzpath) {
  this.path = StringUtil.joinPath(AppSettings.getInstance().getCacheDir(), "kml");
  this.path = StringUtil.addTrailingSlash(this.path);
  ZipArchiver ziparchiver = new ZipArchiver();

  // When extract returns null, this.path stays at the cache folder, so the doc.kml fallback is
  // looked up there.
  String xpath = ziparchiver.extract(kmzpath, this.path);
  String result = null;
  if (xpath != null) {
   this.path = xpath;
   for (File file : new File(this.path).listFiles()) {
    if (file.getName().toLowerCase().endsWith(".kml")) {
     result = StringUtil.joinPath(this.path, file.getName());
    }
   }
  }
  // With no .kml file listed, doc.kml under the chosen folder is returned even if it does not
  // exist; parsing then reports FileNotFoundException.
  if (result == null) {
   result = StringUtil.joinPath(this.path, "doc.kml");
  }
  return result;
 }

 // return list of all point features
 @Override
 public ArrayList getPoints() {
  ArrayList result = new ArrayList();
  if (this.features != null) {
   for (Object feature : this.features) {
    // Exact class match, so instances of GeoPoint subclasses are not returned.
    if (feature.getClass().equals(GeoPoint.class)) {
     result.add((GeoPoint) feature);
    }
   }
  }
  return result;
 }

 // return list of all line features
 @Override
 public ArrayList getLines() {
  ArrayList result = new ArrayList();
  if (this.features != null) {
   for (Object feature : this.features) {
    // Exact class match, so instances of GeoLine subclasses are not returned.
    if (feature.getClass().equals(GeoLine.class)) {
     result.add((GeoLine) feature);
    }
   }
  }
  return result;
 }

 // return list of all polygon features
 @Override
 public ArrayList getPolygons() {
  ArrayList result = new ArrayList();
  if (this.features != null) {
   for (Object feature : this.features) {
    // Exact class match, so instances of GeoPolygon subclasses are not returned.
    if (feature.getClass().equals(GeoPolygon.class)) {
     result.add((GeoPolygon) feature);
    }
   }
  }
  return result;
 }

 // load and parse a kml file into the arrays available as
 // class properties
 @Override
 public void load(String kmlpath) {
  // For kmz files, we need to extract the included kml in order to
  // be able to parse it here for display... So check the path (and its filename)
  if (StringUtil.getExtension(kmlpath).compareTo("kmz") == 0) {
   // From here on, the extracted kml is parsed in place of the kmz path.
   kmlpath = extractKml(kmlpath);
  }
  // features is not reset here; the handler replaces it in startDocument.
  SAXParserFactory pf = SAXParserFactory.newInstance();
  // KmlHandler matches element local names, which only a namespace-aware parser reports.
  pf.setNamespaceAware(true);
  try {
   // parse the XML as an XML input source
   File kmlfile = new File(kmlpath);
   // Only checked parser and I/O exceptions are caught and printed; a non-numeric coordinate or
   // width escapes as NumberFormatException.
   SAXParser parser = pf.newSAXParser();
   XMLReader xr = parser.getXMLReader();
   // do not resolve external entities
   xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
   // The handler writes into features, styles and text of this object.
   KmlHandler kmlHandler = new KmlHandler(this);
   xr.setContentHandler(kmlHandler);
   try (FileInputStream in = new FileInputStream(kmlfile)) {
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
