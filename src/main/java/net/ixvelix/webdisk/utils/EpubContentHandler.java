/*
 * Handles elements from an EPUB container file, a package document and a table of contents in NCX
 * or EPUB 3 nav form, writing what it finds into the shared EpubParser. From the container it
 * records the package path. From the package it builds the manifest map, the spine list and the
 * NCX and nav item ids. From a table of contents it builds ePubTOCSection entries with a nesting
 * depth. Text arrives through characters into textBuffer and is read when elements end, and
 * book.parseMode selects the title handling and whether endDocument attaches the sections to the
 * package.
 */
package net.ixvelix.webdisk.utils;

import java.util.ArrayList;
import java.util.HashMap;

import net.ixvelix.webdisk.models.ePubTOCSection;
import net.ixvelix.webdisk.models.ServerDetails;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EpubContentHandler extends DefaultHandler {

	final EpubParser book;

	public EpubContentHandler(EpubParser book) {
		this.book = book;
	}

	/**
	 * Collects character data between element ends. It is cleared at every end tag except inside a
	 * nav anchor, so an anchor's text includes the text of nested elements such as spans.
	 */
	private StringBuffer textBuffer = null;
	private boolean inManifest = false;
	private boolean inDocTitle = false;
	private boolean inDocAuthor = false;
	private boolean inNavPoint = false;
	private boolean inNav = false;
	private boolean inAnchor = false;
	/**
	 * Counts open ol elements inside the nav, or open navPoint elements in an NCX; the count
	 * becomes each section's depth.
	 */
	private int navDepth = 0;

	@Override
	public void characters(char[] chars, int start, int length) {
		if (this.textBuffer == null) {
			this.textBuffer = new StringBuffer("");
			this.textBuffer.append(chars, start, length);
		} else {
			this.textBuffer.append(chars, start, length);
		}
	}

	@Override
	public void endDocument() {
		// Set TOC
		if (this.book.parseMode == 2) {
			// Modes 2 and 3 attach the same navPoints list; other modes attach nothing.
			if (this.book.epubPackage != null) {
				this.book.epubPackage.setChildren(this.book.navPoints);
			}
		} else if (this.book.parseMode == 3) {
			if (this.book.epubPackage != null) {
				this.book.epubPackage.setChildren(this.book.navPoints);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		if (localName.equals("manifest")) {
			this.book.epubPackage.setProperties(this.book.manifest);
			this.inManifest = false;
		}

		if (localName.equals("spine"))
			this.book.epubPackage.setItems(this.book.spineItems);
		else if (localName.equals("docTitle"))
			this.inDocTitle = false;
		else if (localName.equals("docAuthor"))
			this.inDocAuthor = false;
		else if (localName.equals("nav")) {
			this.inNav = false;
		} else if (localName.equals("ol")) {
			if (this.inNav)
				this.navDepth--;
		} else if (localName.equals("a")) {
			if (this.inNav) {
				this.inAnchor = false;
				// The link text becomes the section's href, while the href attribute was stored as
				// title and anchor at the start tag. The depth is the number of open ol elements,
				// for example 1 for entries of the top-level list.
				if (this.book.navPoints == null)
					this.book.navPoints = new ArrayList<>();
				if (this.book.tocSection != null) {
					String text = this.textBuffer.toString();
					text = StringUtil.removeLineBreaks(text);
					this.book.tocSection.setHref(text);
					this.book.tocSection.setDepth(this.navDepth);
					this.book.navPoints.add(this.book.tocSection);
				}
				this.book.tocSection = null;
			}
		} else if (localName.equals("navPoint")) {
			// The decrement comes first, so a section still pending here gets its parent's depth,
			// for example 0 for a top-level navPoint. One added at the end of navLabel or content
			// gets 1 instead.
			this.navDepth--;
			if (this.navDepth == 0)
				this.inNavPoint = false;
			if (this.book.navPoints == null) {
				this.book.navPoints = new ArrayList<>();
			}
			if (this.book.tocSection != null) {
				this.book.tocSection.setDepth(this.navDepth);
				this.book.navPoints.add(this.book.tocSection);
			}
			this.book.tocSection = null;
		} else if (localName.equals("navLabel") || localName.equals("content")) {
			// Adding a complete section here, before a nested navPoint start replaces tocSection,
			// keeps the parent entry in the list.
			if (this.book.tocSection != null && this.book.tocSection.isComplete()) {
				if (this.book.navPoints == null) {
					this.book.navPoints = new ArrayList<>();
				}
				if (this.book.tocSection != null) {
					this.book.tocSection.setDepth(this.navDepth);
					this.book.navPoints.add(this.book.tocSection);
				}
				this.book.tocSection = null;
			}
		} else if (localName.equals("title")) {

			// Only mode 1 uses the title element as the package label.
			if (this.book.parseMode == 1) {
				String text = this.textBuffer.toString();
				text = StringUtil.removeLineBreaks(text);
				this.book.epubPackage.setLabel(text);
			}
		} else if (localName.equals("title")) {
			if (this.book.parseMode == 3) {
				String text = this.textBuffer.toString();
				text = StringUtil.removeLineBreaks(text);
				this.book.epubPackage.setLabel(text);
			}
		} else if (localName.equals("text")) {
			String text = this.textBuffer.toString();
			text = StringUtil.removeLineBreaks(text);
			if (this.inDocTitle) {
				this.book.epubPackage.setLabel(text);
			} else if (this.inDocAuthor) {
				// The docAuthor text is stored through setPath.
				this.book.epubPackage.setPath(text);
			} else if (this.inNavPoint) {
				// Inside a navPoint, the label text goes to setHref.
				this.book.tocSection.setHref(text);
			}
		}

		// The buffer is kept inside an anchor so that nested element ends do not erase the link
		// text.
		if (!this.inAnchor) {
			if (this.textBuffer == null) {
				this.textBuffer = new StringBuffer("");
			}
			this.textBuffer.setLength(0);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (localName.equals("rootfile")) {
			String fullPath = attributes.getValue("full-path");
			if (fullPath != null) {
				// full-path is joined onto extractDir, for example OEBPS/content.opf becomes a
				// path under the extraction directory.
				this.book.pendingId = StringUtil.joinPath(this.book.extractDir, fullPath);
			}
		} else if (localName.equals("package")) {
			this.book.epubPackage = new ServerDetails();
		} else if (localName.equals("manifest")) {
			this.inManifest = true;
			this.book.manifest = new HashMap<>();
		} else if (localName.equals("item")) {
			String props = attributes.getValue("properties");
			// This is an exact match, so a properties value that lists more than one token is not
			// taken as the nav item.
			if (props != null && props.equals("nav")) {
				this.book.navId = attributes.getValue("id");
			}
			// Entries are keyed by id, and a repeated id replaces the earlier href.
			this.book.manifest.put(attributes.getValue("id"), attributes.getValue("href"));
		} else if (localName.equals("spine")) {
			this.book.ncxId = attributes.getValue("toc");
			this.book.spineItems = new ArrayList<>();
		} else if (localName.equals("itemref"))
			this.book.spineItems.add(attributes.getValue("idref"));
		else if (localName.equals("docTitle"))
			this.inDocTitle = true;
		else if (localName.equals("docAuthor"))
			this.inDocAuthor = true;
		else if (localName.equals("nav")) {
			// epub:type is read by namespace, so only the IDPF ops namespace counts.
			String type = attributes.getValue("http://www.idpf.org/2007/ops", "type");
			if ("toc".equals(type))
				this.inNav = true;
		} else if (localName.equals("ol")) {
			if (this.inNav)
				this.navDepth++;
		} else if (localName.equals("a")) {
			if (this.inNav) {
				this.inAnchor = true;
				this.book.tocSection = new ePubTOCSection();
				// Both title and anchor take the href attribute; the link text is added at the end
				// tag.
				this.book.tocSection.setTitle(attributes.getValue("href"));
				this.book.tocSection.setAnchor(attributes.getValue("href"));
			}
		} else if (localName.equals("navPoint")) {
			this.inNavPoint = true;
			// Each nested navPoint adds one, so the outermost navPoint has depth 1 while open.
			this.navDepth++;
			this.book.tocSection = new ePubTOCSection();
			this.book.tocSection.setTitle(attributes.getValue("id"));
			this.book.tocSection.setPageNumberFromString(attributes.getValue("playOrder"));
		} else if (localName.equals("content")) {
			if (this.inNavPoint)
				this.book.tocSection.setAnchor(attributes.getValue("src"));
		}
	}
}
