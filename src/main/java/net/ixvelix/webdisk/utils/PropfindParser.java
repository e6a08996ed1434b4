/*
 * parseItems reads the body into a namespace-aware DOM, asking the factory to switch off external
 * entities and external DTD loading, and decodes the request URL into an origin and its own path.
 * It then walks each DAV: response in document order, resolves the decoded href against the
 * request URL, drops the entry for the requested path, and fills a new FSItem from the propstat
 * values. The setters store the filters and the sort mode that each later parseItems call reads.
 */
package net.ixvelix.webdisk.utils;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.ixvelix.webdisk.models.FSItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns a PROPFIND multistatus body into FSItems: one per response except the requested
 * folder itself, folders first, each group sorted by the sort mode.
 */
public class PropfindParser {

	private static final String DAV_NS = "DAV:";

	private boolean filesExcluded = false;
	private boolean foldersExcluded = false;
	private int sortMode = FSItem.SORT_BY_NAME;

	/**
	 * @param filesExcluded true keeps folders only
	 */
	public void setFilesExcluded(boolean filesExcluded) {
		this.filesExcluded = filesExcluded;
	}

	/**
	 * @param foldersExcluded true keeps files only
	 */
	public void setFoldersExcluded(boolean foldersExcluded) {
		this.foldersExcluded = foldersExcluded;
	}

	/**
	 * Sets the sort mode (FSItem.SORT_BY_NAME, SORT_BY_SIZE or SORT_BY_MODIFIED).
	 */
	public void setDepth(int sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * @param body multistatus XML
	 * @param requestUrl encoded URL the PROPFIND was sent to (after redirects)
	 * @return the items, or null if the body cannot be parsed
	 */
	public ArrayList parseItems(String body, String requestUrl) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// disableFeature swallows features this parser does not know, so parsing goes ahead
			// with whichever of them it accepted.
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
		} catch (Exception e) {
			// Malformed XML or any other parse failure gives null, not an empty list.
			return null;
		}

		String requestDecoded = StringUtil.urlDecode(requestUrl);
		String origin = originOf(requestDecoded);
		String selfPath = trimSlash(requestDecoded.substring(origin.length()));

		ArrayList<FSItem> dirs = new ArrayList<FSItem>();
		ArrayList<FSItem> files = new ArrayList<FSItem>();

		NodeList responses = doc.getElementsByTagNameNS(DAV_NS, "response");
		for (int i = 0; i < responses.getLength(); i++) {
			Element response = (Element) responses.item(i);
			String href = childText(response, "href");
			if (href == null || href.length() == 0) {
				continue;
			}
			href = StringUtil.urlDecode(href);

			// Resolve the href against the request URL.
			String davUri;
			// An absolute href is kept as it is, and a rooted href gets the request's origin. Any
			// other href is appended to the request URL, so "a b.txt" under ".../docs" becomes
			// ".../docs/a b.txt".
			if (href.indexOf("://") > 0) {
				davUri = href;
			} else if (href.startsWith("/")) {
				davUri = origin + href;
			} else {
				String folder = requestDecoded.endsWith("/") ? requestDecoded : requestDecoded + "/";
				davUri = folder + href;
			}

			String path = trimSlash(davUri.substring(originOf(davUri).length()));
			// Trailing slashes are trimmed on both sides, so "/dav/docs" and "/dav/docs/" both
			// count as the requested folder.
			if (path.equals(selfPath)) {
				continue;
			}

			FSItem item = new FSItem();
			// A status on the response wins; otherwise the status of the first propstat that has
			// one is used.
			String status = childText(response, "status");
			boolean collection = false;

			NodeList propstats = response.getElementsByTagNameNS(DAV_NS, "propstat");
			for (int p = 0; p < propstats.getLength(); p++) {
				Element propstat = (Element) propstats.item(p);
				if (status == null) {
					status = childText(propstat, "status");
				}
				NodeList props = propstat.getElementsByTagNameNS(DAV_NS, "prop");
				for (int q = 0; q < props.getLength(); q++) {
					Element prop = (Element) props.item(q);
					Element resourceType = child(prop, "resourcetype");
					// One collection marker in any prop makes the entry a folder.
					if (resourceType != null && child(resourceType, "collection") != null) {
						collection = true;
					}
					String length = childText(prop, "getcontentlength");
					if (length != null && length.length() > 0) {
						try {
							// A length that cannot be parsed leaves the size unset, and a later
							// prop with a length overwrites an earlier one.
							item.setSize(Double.valueOf(length));
						} catch (NumberFormatException e) {
						}
					}
					String modified = childText(prop, "getlastmodified");
					if (modified != null && modified.length() > 0) {
						// An unreadable date is stored as null.
						item.setModifiedDate(parseHttpDate(modified));
					}
					String created = childText(prop, "creationdate");
					if (created != null && created.length() > 0) {
						item.setCreationDate(parseIsoDate(created));
					}
				}
			}

			// Folder URIs always end in "/" from here on.
			if (collection && !davUri.endsWith("/")) {
				davUri += "/";
			}
			String name = trimSlash(path);
			// The name is the last path segment: "/dav/docs/sub" gives "sub".
			name = name.substring(name.lastIndexOf('/') + 1);

			item.setDavUri(davUri);
			item.setName(name);
			item.setFileType(collection ? FSItem.FILE_TYPE_DIRECTORY : FSItem.FILE_TYPE_REGULAR);
			item.setStatus(status);
			item.setSortMode(sortMode);

			// The two exclusion flags are checked here, so setting both gives an empty list.
			if (collection) {
				if (!foldersExcluded) {
					dirs.add(item);
				}
			} else if (!filesExcluded) {
				files.add(item);
			}
		}

		try {
			// FSItem's ordering uses the sort mode set on each item.
			Collections.sort(dirs);
			Collections.sort(files);
		} catch (IllegalArgumentException e) {
			// an item lacks the value the sort mode compares: keep the server's order
		}
		ArrayList list = new ArrayList();
		// Folders come before files.
		list.addAll(dirs);
		list.addAll(files);
		return list;
	}

	/**
	 * "scheme://host:port" of an absolute URL, "" for a path.
	 */
	private static String originOf(String url) {
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return "";
		}
		int slash = url.indexOf('/', scheme + 3);
		return slash < 0 ? url : url.substring(0, slash);
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not known to this parser
		}
	}

	private static String trimSlash(String path) {
		// Every trailing slash is removed, so "/" becomes "".
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * First child element in the DAV: namespace with this local name.
	 */
	private static Element child(Element parent, String localName) {
		// Only direct element children are checked, and their namespace must be DAV:.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && DAV_NS.equals(n.getNamespaceURI())
					&& localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		Element e = child(parent, localName);
		// The text includes all descendant text and is trimmed.
		return e == null ? null : e.getTextContent().trim();
	}

	/**
	 * RFC 1123 date, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"; null if unreadable.
	 */
	private static Date parseHttpDate(String text) {
		// Locale.US lets English day and month names parse whatever the device locale is.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * ISO 8601 date, e.g. "1997-12-01T17:42:21.5-08:00" or "...Z"; null if unreadable.
	 */
	private static Date parseIsoDate(String text) {
		// Fractional seconds are dropped: "17:42:21.5-08:00" becomes "17:42:21-08:00".
		String t = text.replaceAll("\\.\\d+", "");
		if (t.endsWith("Z")) {
			// The Z pattern needs a numeric offset, so a "Z" suffix is turned into "+0000".
			t = t.substring(0, t.length() - 1) + "+0000";
		} else if (t.matches(".*[+-]\\d\\d:\\d\\d$")) {
			// The colon is removed from the offset, so "-08:00" becomes "-0800". A date with no
			// offset then fails to parse and gives null.
			t = t.substring(0, t.length() - 3) + t.substring(t.length() - 2);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		try {
			return format.parse(t);
		} catch (ParseException e) {
			return null;
		}
	}
}
