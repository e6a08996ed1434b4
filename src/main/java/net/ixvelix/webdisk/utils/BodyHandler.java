/*
 * Turns the body of an ODF content.xml into HTML as a SAX handler, appending to the converter's
 * bodyHtml, and turns the automatic style:style elements found there into CSS rules in its
 * stylesCss. Most recognised elements get an opening tag in startElement and the matching closing
 * tag in endElement, so the HTML nesting follows the input nesting. Text is kept only inside an
 * open paragraph, span or heading and outside footnotes, tracked by paragraphDepth and inNote.
 * Style names get their dots turned into underscores both in class attributes and in CSS
 * selectors, so the two match. Exceptions in either callback are swallowed, so one bad element
 * does not stop the parse.
 */
package net.ixvelix.webdisk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class BodyHandler extends DefaultHandler
{
	final OdtConverter converter;

	BodyHandler(OdtConverter in)
	{
		converter = in;
	}

	/**
	 * Count of open text:p, text:span and text:h elements; character data outside them, such as
	 * whitespace between table or list tags, is dropped.
	 */
	private int paragraphDepth = 0;
	private boolean unusedFlag = false;
	/**
	 * Outline level of the latest heading, digits only; endElement reuses it for the closing tag,
	 * e.g. level "2" gives <h2 ...> and then </h2>.
	 */
	private String headingLevel = null;
	/**
	 * listDepth counts open text:list elements; listStyleName keeps the last list style name seen,
	 * so a nested list without its own name uses its outer list's name.
	 */
	private int listDepth = 0;
	private String listStyleName = null;
	/**
	 * Set by the first style:style and passed to extractStyleProps as its gate, so property
	 * elements before any style:style are ignored.
	 */
	private boolean inStyleElement = false;
	private boolean inNote = false;

	/**
	 * True when no character data has arrived since the last start tag; every startElement resets
	 * it and characters clears it, even for text that is dropped.
	 */
	private boolean paragraphEmpty = true;

	/**
	 * Declarations for the style:style being read, written out and cleared when that element
	 * closes.
	 */
	private HashMap pendingStyleProps = new HashMap();

	/**
	 * Removes braces and angle brackets so a value cannot end a CSS rule or the surrounding style
	 * element early, e.g. "10pt}" becomes "10pt".
	 */
	static String cssSafe(Object in)
	{
		return String.valueOf(in).replaceAll("[{}<>]", "");
	}

	public void characters(char[] ch, int start, int length)
	{
		paragraphEmpty = false;
		if (paragraphDepth <= 0 || inNote)
			return;

		StringBuffer buffer = new StringBuffer().append(ch, start, length);
		converter.bodyHtml.append(TextUtils.htmlEncode(buffer.toString()));
	}

	public void endDocument()
	{
	}

	public void endElement(String uri, String localName, String qName)
	{
		try {
			if (qName.equals("text:p")) {
				paragraphDepth--;
				// An empty paragraph gets a <br /> so it still takes one line;
				// <text:p><text:span>hi</text:span></text:p> instead ends with a plain "</p>",
				// because "hi" cleared the flag after the span's start tag.
				if (paragraphEmpty)
					converter.bodyHtml.append("<br /></p>\n");
				else
					converter.bodyHtml.append("</p>\n");
			} else if (qName.equals("text:span")) {
				paragraphDepth--;
				converter.bodyHtml.append("</span>\n");
			} else if (qName.equals("text:a")) {
				converter.bodyHtml.append("</a>\n");
			} else if (qName.equals("text:h")) {
				converter.bodyHtml.append(String.format("</h%s>", headingLevel));
				paragraphDepth--;
			} else if (qName.equals("draw:frame")) {
				converter.bodyHtml.append("</div>");
			} else if (qName.equals("text:list")) {
				listDepth--;
				converter.bodyHtml.append("</ul>");
			} else if (qName.equals("text:list-item")) {
				converter.bodyHtml.append("</li>");
			} else if (qName.equals("style:style")) {
				// Append style's props
				if (pendingStyleProps.size() > 0) {
					// Declaration order follows HashMap iteration, which is unspecified; each key
					// occurs once, so the order does not change the result.
					Iterator iter = pendingStyleProps.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						converter.stylesCss.append(String.format("%s : %s;\n", cssSafe(key),
								cssSafe(pendingStyleProps.get(key))));
					}
					pendingStyleProps.clear();
				}

				// Closes the ".name {" rule opened in startElement, even when no declarations were
				// collected.
				converter.stylesCss.append("}\n");
			} else if (qName.equals("text:note")) {
				// Ends footnote skipping; text after the note in the same paragraph is kept again.
				inNote = false;
			}
			else if (qName.equals("table:table")) {
				converter.bodyHtml.append("</table>");
			} else if (qName.equals("table:table-row")) {
				converter.bodyHtml.append("</tr>");
			} else if (qName.equals("table:table-cell")) {
				converter.bodyHtml.append("</td>");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		String attr;
		paragraphEmpty = true;
		try {
			if (qName.equals("text:p")) {
				paragraphDepth++;
				attr = attributes.getValue("text:style-name");
				if (attr != null) {
					// A dot in a class selector would start a second class, so dots become
					// underscores; "P1.x" becomes class "P1_x", the same selector StyleHandler
					// writes.
					String styleName = attr.replace(".", "_");
					converter.bodyHtml.append(String.format("<p class=\"%s\">", TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append("<p>");
			} else if (qName.equals("text:span")) {
				paragraphDepth++;
				String styleName = attributes.getValue("text:style-name");
				if (styleName != null) {
					styleName = styleName.replace(".", "_");
					converter.bodyHtml.append(String.format("<span class=\"%s\">", TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append("<span>");
			} else if (qName.equals("text:note")) {
				// Footnote text is skipped
				inNote = true;
			} else if (qName.equals("text:h")) {
				paragraphDepth++;
				String styleName = attributes.getValue("text:style-name");
				// Non-digits are stripped so only a number goes into the tag name, e.g. outline
				// level "3" gives <h3>.
				headingLevel = attributes.getValue("text:outline-level");
				if (headingLevel != null)
					headingLevel = headingLevel.replaceAll("[^0-9]", "");
				if (styleName != null) {
					styleName = styleName.replace(".", "_");
					converter.bodyHtml.append(String.format("<h%s class=\"%s\">",
							headingLevel, TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append(String.format("<h%s>", headingLevel));
			} else if (qName.equals("text:tab")) {
				converter.bodyHtml.append("&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
			} else if (qName.equals("text:a")) {
				String strType = attributes.getValue("xlink:type");
				String strHref = attributes.getValue("xlink:href");
				if (strHref != null) {
					// Control characters and spaces are removed and the case lowered only for the
					// scheme check: " JavaScript:x" becomes "javascript:x" and the href is
					// emptied, while any other href is written as given, HTML-encoded.
					String scheme = strHref.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.US);
					if (scheme.startsWith("javascript:") || scheme.startsWith("vbscript:"))
						strHref = "";
				}
				converter.bodyHtml.append(String.format("<a href=\"%s\">", TextUtils.htmlEncode(String.valueOf(strHref))));
			} else if (qName.equals("text:bookmark-start")
					|| qName.equals("text:bookmark")) {
				String strName = attributes.getValue("text:name"); // Bookmark
																	// name as
																	// anchor
				converter.bodyHtml.append(String.format("<a id=\"%s\" />", TextUtils.htmlEncode(String.valueOf(strName))));
			} else if (qName.equals("text:line-break")) {
				converter.bodyHtml.append("<br />");
			} else if (qName.equals("table:table")) {
				// Tables, rows and cells use text:style-name when present and otherwise
				// table:style-name.
				String styleName = attributes.getValue("text:style-name");
				if (styleName == null)
					styleName = attributes.getValue("table:style-name");

				if (styleName != null) {
					styleName = styleName.replace(".", "_");

					converter.bodyHtml.append(String.format("<table class=\"%s\">", TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append("<table>");
			} else if (qName.equals("table:table-row")) {
				String styleName = attributes.getValue("text:style-name");
				if (styleName == null)
					styleName = attributes.getValue("table:style-name");

				if (styleName != null) {
					styleName = styleName.replace(".", "_");
					converter.bodyHtml.append(String.format("<tr class=\"%s\">", TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append("<tr>");
			} else if (qName.equals("table:table-cell")) {
				String styleName = attributes.getValue("text:style-name");
				if (styleName == null)
					styleName = attributes.getValue("table:style-name");

				if (styleName != null) {
					styleName = styleName.replace(".", "_");
					converter.bodyHtml.append(String.format("<td class=\"%s\">", TextUtils.htmlEncode(styleName)));
				} else
					converter.bodyHtml.append("<td>");
			} else if (qName.equals("draw:frame")) {
				String styleName = attributes.getValue("draw:style-name");
				String width = attributes.getValue("svg:width");
				String height = attributes.getValue("svg:height");
				// The frame size is copied from svg:width and svg:height as written, e.g. "5cm",
				// after a fixed light border.
				StringBuffer styles = new StringBuffer();
				styles.append("border: 1px solid #eee;");
				if (width != null)
					styles.append(String.format("width:%s;", width));
				if (height != null)
					styles.append(String.format("height:%s;", height));
				String classStr = "";
				if (styleName != null)
					classStr = String.format(" class=\"%s\" ", TextUtils.htmlEncode(styleName));
				converter.bodyHtml.append(String.format("<div style=\"%s\"%s/>",
						TextUtils.htmlEncode(styles.toString()), classStr));
			} else if (qName.equals("draw:image")) {
				String strHref = attributes.getValue("xlink:href");
				converter.bodyHtml.append(String.format("<img src=\"%s\" width=\"100%%\"/>", TextUtils.htmlEncode(String.valueOf(strHref))));
			} else if (qName.equals("text:list")) {
				// Every list becomes a ul whose class "<style>_level_<depth>" matches the
				// per-level rules StyleHandler writes; list "L1" holding an unnamed list gives
				// L1_level_1 and L1_level_2.
				listDepth++;

				String styleName = attributes.getValue("text:style-name");
				String continueNumbering = attributes
						.getValue("text:continue-numbering");

				if (styleName != null)
					listStyleName = styleName;

				styleName = String.format("%s_level_%d", listStyleName,
						listDepth);

				if (continueNumbering != null
						&& continueNumbering.compareTo("true") == 0)
					converter.bodyHtml.append(String.format("<ul class=\"%s\" style=\"list-style:none\">",
							TextUtils.htmlEncode(styleName)));
				else
					converter.bodyHtml.append(String.format("<ul class=\"%s\">", TextUtils.htmlEncode(styleName)));
			} else if (qName.equals("text:list-item")) {
				converter.bodyHtml.append("<li>");
			} else if (qName.equals("text:s")) {
				// text:c gives the number of spaces, one when absent; a non-numeric value throws,
				// the exception is swallowed below, and no spaces are written.
				String cnt = attributes.getValue("text:c");
				if (cnt == null)
					cnt = "1";
				int count = Integer.valueOf(cnt);
				for (int i = 0; i < count; i++)
					converter.bodyHtml.append("&nbsp;");
			} else if (qName.equals("style:style")) {
				String styleName = attributes.getValue("style:name");
				// A missing style:name throws here and is swallowed, so no rule is opened for that
				// element.
				styleName = styleName.replace(".", "_");
				converter.stylesCss.append(String.format(".%s {\n", cssSafe(styleName)));
				inStyleElement = true;
			} else if (qName.equals("style:paragraph-properties")) { // margins
				converter.extractStyleProps(inStyleElement, pendingStyleProps,
						attributes);
			} else if (qName.equals("style:text-properties")) {
				// also font! style:font-name="Arial" fo:font-size="10pt"
				// fo:font-style="italic" style:text-underline-style="solid"
				// fo:font-weight="bold"
				converter.extractStyleProps(inStyleElement, pendingStyleProps,
						attributes);
			} else if (qName.endsWith("style:table-properties")) {
				// Matched with endsWith, so any qualified name ending in "style:table-properties"
				// is accepted, as in the two branches below.
				converter.extractStyleProps(inStyleElement, pendingStyleProps,
						attributes);
			} else if (qName.endsWith("style:table-column-properties")) {
				converter.extractStyleProps(inStyleElement, pendingStyleProps,
						attributes);
			} else if (qName.endsWith("style:table-cell-properties")) {
				converter.extractStyleProps(inStyleElement, pendingStyleProps,
						attributes);
			}
		} catch (Exception e) {
		}
	}
}
