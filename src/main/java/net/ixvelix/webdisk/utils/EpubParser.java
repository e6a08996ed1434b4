/*
 * Turns an epub file into a ServerDetails package on a background thread. load clears the epub
 * cache folder and starts an EpubLoadTask with this parser. getContainerPath unpacks the archive,
 * and parseOpf reads the package document and then one table of contents. Each of parseOpf,
 * parseNcx and parseNav feeds its file to a fresh EpubContentHandler built around this object, so
 * the handler can reach the fields below, and parseMode is set before each pass. Once parseOpf has
 * run, baseDir anchors the path helpers getSectionIndex, resolvePath and toRelativePath.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.ServerDetails;
import net.ixvelix.webdisk.models.ePubTOCSection;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Wrapper to the SAX parser.
 * Handles all parsing of epub files to generate the package (ServerDetails) object.
 */
public class EpubParser {

	private static final String TAG = "ePubParser";
	private static final int MODE_NONE	= 0;
	private static final int MODE_OPF   = 1;
	private static final int MODE_NCX	= 2;
	private static final int MODE_NAV	= 3;
	
	/**
	 * Package-private so classes in this package can reach them; ParseCompleteRunnable, for one,
	 * reads listener through the load task.
	 */
	ServerDetails 	epubPackage;
	ePubTOCSection 	tocSection;
	ParseListener 	listener;
	ArrayList 		spineItems;
	HashMap 		manifest;
	ArrayList		navPoints;
	
	/**
	 * Manifest ids of the navigation document and the NCX; parseOpf reads them after the OPF pass
	 * and prefers navId when both are set.
	 */
	String	ncxId;
	String	navId;
	String	pendingId	= null;
	int		parseMode	= MODE_NONE;
	
	/**
	 * Starts as the cache folder set by load, then getContainerPath replaces it with the folder
	 * the archive was unpacked into, or null if extraction failed.
	 */
	String extractDir;

	/**
	 * baseDir is the folder holding the OPF file and contentDir the folder holding the chosen
	 * table of contents; both stay null until parseOpf sets them.
	 */
	private String baseDir;
	private String contentDir;

	/**
	 * Created with no arguments, so it is bound to the Looper of the thread that constructs the
	 * parser, which must have one.
	 */
	Handler handler = new Handler();

	/**
	 * Parses the navigation document with a new handler; every failure is only printed, and
	 * whatever state was set before the failure stays as it is.
	 */
	private void parseNav(String nav_path){
		parseMode = MODE_NAV;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			
			EpubContentHandler ps = new EpubContentHandler(this);
			xr.setContentHandler(ps);
			FileInputStream in = new FileInputStream(nav_path);
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Depth-first: children are removed before their folder because File.delete fails on a
	 * non-empty directory; the result reflects only the top-level delete.
	 */
	private static boolean deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteRecursively(child);
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * Removes the whole epub folder under the app cache directory, the same folder load clears and
	 * extracts into.
	 */
	public static void parseCachedEpub() {

		AppSettings sett = AppSettings.getInstance();
		String baseCacheDir = sett.getCacheDir();

		baseCacheDir = StringUtil.joinPath(baseCacheDir, "epub");
		
		File fCacheDir = new File(baseCacheDir);
		
	    deleteRecursively(fCacheDir);
		
	}	
	
	/**
	 * Same pass as parseNav but in NCX mode, used when the manifest names no navigation document.
	 */
	private void parseNcx(String ncx_path){
		parseMode = MODE_NCX;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			
			EpubContentHandler ps = new EpubContentHandler(this);
			xr.setContentHandler(ps);
			FileInputStream in = new FileInputStream(ncx_path);
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Extract the epub and return the path to the container.xml file.
	 * 
	 * @param epub_path
	 * @return The file to the container.xml file.
	 */
	final String getContainerPath(String epub_path){
		// With the folder set by load, an archive /x/book.epub is unpacked into a folder named
		// after it inside the cache epub folder, and container.xml is looked up under its
		// META-INF.
		extractDir = new ZipArchiver().extract(epub_path, extractDir);

		String container_path = extractDir;

		container_path = StringUtil.joinPath(container_path, "/META-INF/container.xml");

		return container_path;
	}

	final void parseOpf(String opf_path){
		
		parseMode = MODE_OPF;
		// Manifest hrefs are relative to the OPF folder, so baseDir is fixed before parsing and
		// later joined to the table-of-contents href.
		baseDir = StringUtil.getParentPath(opf_path);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			
			EpubContentHandler ps = new EpubContentHandler(this);
			xr.setContentHandler(ps);
			FileInputStream in = new FileInputStream(opf_path);
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

			String toc_path = null;
			
			// Only one table of contents is read: a nav document wins over an NCX, and with
			// neither nothing further is parsed.
			if(navId != null){
				toc_path = (String) manifest.get(navId);
				toc_path = StringUtil.joinPath(baseDir, toc_path);
				// contentDir comes from the table-of-contents location, which differs from baseDir
				// when that file sits in a subfolder.
				contentDir = StringUtil.getParentPath(toc_path);
				parseNav(toc_path);
			}
			else if(ncxId != null) {
				toc_path = (String) manifest.get(ncxId);
				toc_path = StringUtil.joinPath(baseDir, toc_path);
				contentDir = StringUtil.getParentPath(toc_path);
				parseNcx(toc_path);
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps an absolute resource path to its position in the package's item list. The baseDir
	 * prefix is stripped, the property whose value equals the rest gives an id, and that id's
	 * index in getItems is returned. Example: baseDir /c/OEBPS, path /c/OEBPS/ch2.xhtml,
	 * properties c2 to ch2.xhtml, items [c1, c2] gives 1. An unknown path or id yields 0, the same
	 * as the first item.
	 */
	public int getSectionIndex(String path){		
		
		String basedir = baseDir.toString();
				
		// replace removes every occurrence of the prefix, not just a leading one; baseDir must be
		// set by parseOpf first or toString throws.
		path = path.replace( StringUtil.addTrailingSlash(basedir) , "" );
		
		int result = 0;
		
		Boolean found = false;
		
		String itemId = null;
		
		for( Object key : epubPackage.getProperties().keySet()){

			if( epubPackage.getProperties().get(key).equals(path)){
				itemId = (String) key;
				break;
			}
			
		}

		if(itemId != null){
			for(String sitem : epubPackage.getItems()){
				if(sitem.equals(itemId)){
					found = true;
					break;
				}			
				
				result++;
			}					
		}
		
		// Without this reset, an id absent from the items would return the item count.
		if(!found)
			result = 0;
		
		return result;
	}
	
	public String getBaseDir(){
		return this.baseDir;
	}		
	
	/**
	 * Return the correct resource path for the currently loaded epub.
	 * 
	 * @param path
	 * @return the path joined to the base directory
	 */
	public String resolvePath(String path){
		return StringUtil.joinPath(baseDir, path);
	}
	
	public ServerDetails getEpubPackage(){
		return epubPackage;
	}
	
	
	/**
	 * The cache folder is emptied on the calling thread before the task starts, so files from an
	 * earlier extraction never mix with this one; everything after that runs on a new thread.
	 */
	public void load(Context ctx, String epub_path, boolean isRemote){
		AppSettings settings = AppSettings.getInstance();

		extractDir = StringUtil.joinPath(settings.getCacheDir(), "epub");
		
		extractDir = StringUtil.addTrailingSlash(extractDir);
	
		deleteRecursively(new File(extractDir));
		
		new Thread( new EpubLoadTask(this,epub_path, isRemote) ).start();
	}

	public void setListener(ParseListener l){
		listener = l;
	}

	public String getContentDir(){
		return this.contentDir;
	}

	/**
	 * Same prefix stripping as getSectionIndex; a path outside baseDir comes back unchanged.
	 */
	public String toRelativePath(String path){
		String basedir = baseDir.toString();
		path = path.replace( StringUtil.addTrailingSlash(basedir) , "" );

		return path;
	}

}
