/*
 * Turns an ODF styles.xml into CSS appended to the converter's stylesCss. A style:style opens a
 * class rule, and property elements inside it fill currentProps through extractStyleProps. When
 * the style ends, the handler writes the declarations, closes the rule and keeps a copy in
 * namedStyles, so later styles that name it as parent start from its values. Default styles of
 * known families become element rules, list styles become one class per level matching
 * BodyHandler's list classes, and page layout sets the body width. A parent passes values on only
 * if it ended earlier in the document with at least one declaration.
 */
package net.ixvelix.webdisk.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class StyleHandler extends DefaultHandler
{
	final OdtConverter converter;

	StyleHandler(OdtConverter in)
	{
		converter = in;
	}

	/**
	 * inStyle gates extractStyleProps, so properties outside a recognised style or default style
	 * are ignored.
	 */
	private boolean inStyle = false;
	private boolean inListStyle = false;
	/**
	 * Name of the list style being read, used as the prefix of its level class names.
	 */
	private String currentListStyle = null;
	private String currentName = null;
	private HashMap currentProps = new HashMap(); // Style props
	/**
	 * Maps a level class name to its list-style-type declaration; these are written when the list
	 * style ends.
	 */
	private HashMap listLevelStyles = new HashMap(); // Level styles
	private HashMap namedStyles = new HashMap(); // Style back-end for
													// inheritance

	public void characters(char[] ch, int start, int length) {
	}

	public void endDocument() {
	}

	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("style:style")) {
			if (currentProps.size() > 0) {
				// A copy is stored because currentProps is cleared and reused for the next style.
				HashMap styleMap = new HashMap();
				Iterator iter = currentProps.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// Declaration order follows HashMap iteration, which is unspecified; each key
					// occurs once, so the order does not change the result.
					converter.stylesCss.append(String.format("%s : %s;\n", key,
							BodyHandler.cssSafe(currentProps.get(key))));
					styleMap.put(key, currentProps.get(key));
				}
				currentProps.clear();
				// Add the style to backend map for inherited styles
				namedStyles.put(currentName, styleMap);
			}
			converter.stylesCss.append("}\n");
			inStyle = false;
		} else if (qName.equals("style:default-style")) {
			if (currentProps.size() > 0) {
				Iterator iter = currentProps.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					converter.stylesCss.append(String.format("%s : %s;\n", key,
							BodyHandler.cssSafe(currentProps.get(key))));
				}
				currentProps.clear();
			}
			// Only the families matched in startElement opened a rule, so only they get a closing
			// brace.
			if (inStyle)
				converter.stylesCss.append("}\n");
			inStyle = false;
		} else if (qName.equals("text:list-style")) {
			if (inListStyle) {
				// Join all level properties
				if (listLevelStyles.size() > 0) {
					Iterator iter = listLevelStyles.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						// List style "L1" with a bullet at level 1 and number format "i" at level
						// 2 gives ".L1_level_1 { list-style-type: disc }" and ".L1_level_2 {
						// list-style-type: lower-roman }".
						converter.stylesCss.append(String.format(".%s { %s }\n", BodyHandler.cssSafe(key),
								listLevelStyles.get(key)));
					}
					listLevelStyles.clear();
				}
			}
			inListStyle = false;
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		if (qName.equals("style:style")) {
			currentName = attributes.getValue("style:name");
			// A style without style:name throws here, and this handler catches nothing, so the
			// parse ends and ConvertTask reports a failure.
			currentName = currentName.replace(".", "_");
			converter.stylesCss.append(String.format(".%s {\n", BodyHandler.cssSafe(currentName)));
			String parentName = attributes.getValue("style:parent-style-name");
			if (parentName != null) { // Inherited style
				parentName = parentName.replace(".", "_");
				// Parent values are copied before the child's own property elements are read, so
				// the child's values win.
				if (namedStyles.containsKey(parentName)) {
					HashMap parent = (HashMap) namedStyles.get(parentName);
					Iterator iter = parent.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						currentProps.put(key, parent.get(key));
					}
				}
			}
			inStyle = true;
		} else if (qName.equals("style:default-style")) {
			String family = attributes.getValue("style:family");
			if (family != null) {
				inStyle = true;
				// Both the paragraph and text families map to p; any other family opens no rule
				// and clears inStyle.
				if (family.equals("table")) {
					converter.stylesCss.append("table {\n");
				} else if (family.equals("table-cell")) {
					converter.stylesCss.append("td {\n");
				} else if (family.equals("table-row")) {
					converter.stylesCss.append("tr {\n");
				} else if (family.equals("paragraph")) {
					converter.stylesCss.append("p {\n");
				} else if (family.equals("text")) {
					converter.stylesCss.append("p {\n");
				} else if (family.equals("graphic")) {
					converter.stylesCss.append("img {\n");
				}
				else
					inStyle = false;
			}
		} else if (qName.equals("text:list-style")) {
			currentName = attributes.getValue("style:name");
			currentName = currentName.replace(".", "_");
			currentListStyle = currentName;
			inListStyle = true;
		} else if (qName.equals("text:list-level-style-bullet")) {
			// Extract level
			String level = attributes.getValue("text:level");
			// Bullet levels always use disc, e.g. level "2" of "L1" gives class L1_level_2.
			currentName = String.format("%s_level_%s", currentListStyle, level);
			listLevelStyles.put(currentName, "list-style-type: disc");
		} else if (qName.equals("text:list-level-style-number")) {
			String format = attributes.getValue("style:num-format");
			String level = attributes.getValue("text:level");
			String listStyle = null;
			// Formats other than 1, I, i, A and a give no rule for that level; a missing format
			// means decimal.
			if (format != null) {
				if (format.equals("1"))
					listStyle = "list-style-type: decimal";
				else if (format.equals("I"))
					listStyle = "list-style-type: upper-roman";
				else if (format.equals("i"))
					listStyle = "list-style-type: lower-roman";
				else if (format.equals("A"))
					listStyle = "list-style-type: upper-alpha";
				else if (format.equals("a"))
					listStyle = "list-style-type: lower-alpha";
			} else
				listStyle = "list-style-type: decimal";
			currentName = String.format("%s_level_%s", currentListStyle, level);
			if (listStyle != null)
				listLevelStyles.put(currentName, listStyle);
		} else if (qName.equals("style:paragraph-properties")) { // margins
			converter.extractStyleProps(inStyle, currentProps, attributes);
		} else if (qName.equals("style:text-properties")) {
			// also font! style:font-name="Arial" fo:font-size="10pt"
			// fo:font-style="italic" style:text-underline-style="solid"
			// fo:font-weight="bold"
			converter.extractStyleProps(inStyle, currentProps, attributes);
		} else if (qName.endsWith("style:table-properties")) {
			converter.extractStyleProps(inStyle, currentProps, attributes);
		} else if (qName.equals("style:page-layout-properties")) { // fo:page-height="10.825in"
																	// fo:page-width="8.25in"
																	// style:writing-mode="lr-tb"
																	// style:footnote-max-height="0in"
																	// style:print-orientation="portrait"
			String pageWidth = attributes.getValue("fo:page-width");
			String marginTop = attributes.getValue("fo:margin-top");
			String marginLeft = attributes.getValue("fo:margin-left");
			// The body rule is written at once with only the page width; currentProps is cleared
			// first so no open style's values end up in it.
			currentProps.clear();
			converter.stylesCss.append("body {\n");
			if (pageWidth != null)
				currentProps.put("width", pageWidth);
			if (currentProps.size() > 0) {
				Iterator iter = currentProps.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					converter.stylesCss.append(String.format("%s : %s;\n", key,
							BodyHandler.cssSafe(currentProps.get(key))));
				}
				currentProps.clear();
			}
			converter.stylesCss.append("}\n");
		}
	}
}
