/*
 * Turns the SAX events of a WordprocessingML body part into HTML. Finished markup goes to
 * converter.bodyHtml, and the page width goes to converter.styleCss as CSS. Paragraphs, runs, VML
 * shapes, tables and table cells each push a style map and an HTML buffer onto two parallel stacks
 * at their start tag. Property elements nested inside them write CSS properties into the map on
 * top, while text, images, links, markers and breaks are appended to the buffer on top. The
 * matching end tag calls closeTag, which pops both, wraps the buffer in an HTML tag and appends
 * the result to the parent buffer. Images and links are resolved through converter.relationships,
 * and list markers through converter.numberings.
 */
package net.ixvelix.webdisk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class DocumentHandler extends DefaultHandler {
    /**
     * Shared output target and lookup tables; this handler only appends to its buffers and maps.
     */
    final DocxToHtmlConverter converter;

    private boolean inDocument = false;
    /**
     * Only text inside a w:t element is copied to the output; text in other elements is dropped by
     * characters().
     */
    private boolean inText = false;
    /**
     * Set between pic:pic start and end, so that a:blip images are emitted only when they belong
     * to a picture.
     */
    private boolean inPicture = false;

    /**
     * Gates the w:top/w:bottom/w:left/w:right handlers, so border elements met outside w:tcBorders
     * add no CSS.
     */
    private boolean inCellBorders = false;

    /**
     * State read by w:ilvl and w:numId only while inside w:numPr. The level and id are not reset
     * afterwards, so a numPr without w:ilvl keeps the level of the previous numbered paragraph.
     */
    private boolean inNumbering = false;
    private int listLevel = 0;
    private String listId = null;

    /**
     * Holds one HashMap of CSS properties per open paragraph, run, shape, table or cell; it is
     * always pushed and popped together with htmlStack, so both stacks keep the same depth.
     */
    private LinkedList styleStack = new LinkedList();
    /**
     * Holds the HTML buffer of each open element, in the same order as styleStack; the last entry
     * is where text and inline markup currently go.
     */
    private LinkedList htmlStack = new LinkedList();

    DocumentHandler(DocxToHtmlConverter cv) {
        converter = cv;
    }

    /**
     * Returns 0 when the attribute is absent. A non-numeric value throws NumberFormatException,
     * which the catch in startElement absorbs, skipping the element.
     */
    private int getIntAttribute(Attributes attributes, String name) {
        int v = 0;
        String valstr = attributes.getValue(name);
        if (valstr != null) {
            v = Integer.parseInt(valstr);
        }
        return v;
    }

    /**
     * Finishes the innermost open element. Every key in its style map becomes a "key:value;" CSS
     * pair except className, which becomes the class attribute. For example, the map
     * {font-weight=bold, className=Heading1} with buffer "Hi" yields <span
     * style="font-weight:bold;" class="Heading1">Hi</span>. The order of the pairs follows HashMap
     * iteration and is not fixed.
     */
    private void closeTag(String tagName) {
        HashMap attrs = (HashMap) styleStack.getLast();
        StringBuffer tagHtml = (StringBuffer) htmlStack.getLast();

        StringBuffer styles = new StringBuffer();
        String classNameString = "";
        if (attrs.size() > 0) {
            Set keys = attrs.keySet();
            for (String key : (Set<String>) keys) {
                if (key.equals("className")) {
                    // HTML-encoding the style id keeps quotes or angle brackets in the document
                    // from breaking out of the attribute.
                    classNameString = String.format(" class=\"%s\"", TextUtils.htmlEncode(String.valueOf(attrs.get(key))));
                } else {
                    styles.append(String.format("%s:%s;", key, attrs.get(key)));
                }
            }
        }
        // Both stacks are popped before the result is appended, so the parent's buffer is now on
        // top of htmlStack.
        styleStack.removeLast();
        String html = tagHtml.toString();
        htmlStack.removeLast();
        String nextHtml;
        // An element with no CSS properties gets no style attribute at all rather than an empty
        // one.
        if (styles.length() > 0) {
            nextHtml = String.format("<%s style=\"%s\"%s>%s</%s>\n",
                    tagName, TextUtils.htmlEncode(styles.toString()), classNameString,
                    html, tagName);
        } else {
            nextHtml = String.format("<%s%s>%s</%s>\n", tagName, classNameString, html, tagName);
        }
        // An empty stack means the closed element was at the outermost level, such as a top-level
        // paragraph or table, so its HTML goes straight into the body.
        if (htmlStack.size() > 0) {
            StringBuffer prevHtml = (StringBuffer) htmlStack.getLast();
            prevHtml.append(nextHtml);
        } else {
            converter.bodyHtml.append(nextHtml);
        }
    }

    /**
     * SAX may deliver one w:t's text in several calls; each piece is encoded and appended to the
     * buffer on top, which is normally the enclosing run's span.
     */
    public void characters(char[] ch, int start, int length) {
        if (inText) {
            StringBuffer str = new StringBuffer().append(ch, start, length);
            StringBuffer html = (StringBuffer) htmlStack.getLast();
            html.append(TextUtils.htmlEncode(str.toString()));
        }
    }

    public void endDocument() {
    }

    /**
     * Closes what startElement opened, keyed on the qualified name. Any exception, for example
     * from getLast on an empty stack, is swallowed, so one malformed element does not stop the
     * conversion.
     */
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
        try {
            if (qName.equals("w:document")) {
                inDocument = false;
            } else if (qName.equals("w:numPr")) {
                inNumbering = false;
                // Insert the list marker.
                ListDefinition currentList;
                // The local listId shadows the field so that the value captured from w:numId is
                // used for this marker.
                String listId = this.listId;
                // A numId with no definition from the numbering part gets a fresh ListDefinition,
                // which is cached so later paragraphs with the same numId reuse it.
                if (converter.numberings.containsKey(listId) == false) {
                    currentList = new ListDefinition(converter, listId);
                    converter.numberings.put(listId, currentList);
                } else {
                    currentList = (ListDefinition) converter.numberings.get(listId);
                }
                // w:numPr sits inside the paragraph properties, before any run, so the marker
                // lands at the start of the paragraph's buffer.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                String markerHtml = currentList.getMarker(listLevel);
                html.append(markerHtml);
            } else if (qName.equals("w:p")) {
                // Paragraphs become p elements and runs become span elements, each nested in its
                // parent's buffer by closeTag.
                closeTag("p");
            } else if (qName.equals("w:r")) {
                closeTag("span");
            } else if (qName.equals("w:t")) {
                inText = false;
            } else if (qName.equals("w:drawing")) {
            } else if (qName.equals("pic:pic")) {
                // Picture in the document.
                inPicture = false;
            } else if (qName.equals("w:hyperlink")) {
                // The closing anchor goes into the same buffer that received the opening one,
                // because the hyperlink's runs have already been closed back into it.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                html.append("</a>");
            } else if (qName.equals("v:shape")) {
                // A VML shape becomes a div whose inline style comes from the shape's own style
                // attribute parsed in startElement.
                closeTag("div");
            } else if (qName.equals("w:tbl")) {
                // Table
                closeTag("table");
            } else if (qName.equals("w:tr")) {
                // Table row.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                // Rows have no stack entry of their own: the start and end tags are written
                // straight into the table's buffer, between which the cells' td elements are
                // appended.
                html.append("</tr>");
            } else if (qName.equals("w:tc")) {
                // Table cell.
                closeTag("td");
            } else if (qName.equals("w:tcBorders")) {
                // Leaving w:tcBorders stops later border elements from being applied to the cell.
                inCellBorders = false;
            } else if (qName.equals("w:checkBox")) {
                // html form element
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                // Form fields become empty inputs with no name or value.
                html.append("<input type=\"checkbox\" />");
            } else if (qName.equals("w:textInput")) {
                // html form element
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                html.append("<input type=\"text\" />");
            }
        } catch (Exception e) {
            // pass
        }
    }

    /**
     * Opens containers and records formatting as elements arrive. Properties are written into
     * whichever style map is on top at that moment: run properties land on the run's span,
     * paragraph properties on the p, table and cell properties on the table or td. Exceptions are
     * swallowed, so a bad element is skipped.
     */
    public void startElement(String nsURI, String localName, String name, Attributes attributes) {
        try {
            if (name.equals("w:document")) {
                inDocument = true;
            } else if (name.equals("w:pStyle")) {
                // The paragraph style id becomes the HTML class, matching the class rules that the
                // style part writes as ".styleId".
                HashMap styles = (HashMap) styleStack.getLast();
                String className = attributes.getValue("w:val");
                if (className != null) {
                    styles.put("className", className);
                }
            } else if (name.equals("w:numPr")) {
                inNumbering = true;
            } else if (name.equals("w:ilvl")) {
                if (inNumbering) {
                    listLevel = getIntAttribute(attributes, "w:val");
                }
            } else if (name.equals("w:numId")) {
                if (inNumbering) {
                    listId = attributes.getValue("w:val");
                }
            } else if (name.equals("w:p")) {
                // Paragraphs and runs both push a fresh, empty map and buffer, which closeTag
                // later pops.
                HashMap attrs = new HashMap();
                StringBuffer tagStr = new StringBuffer();
                styleStack.addLast(attrs);
                htmlStack.addLast(tagStr);
            } else if (name.equals("w:r")) {
                HashMap attrs = new HashMap();
                StringBuffer tagStr = new StringBuffer();
                styleStack.addLast(attrs);
                htmlStack.addLast(tagStr);
            } else if (name.equals("w:color")) {
                // color
                HashMap styles = (HashMap) styleStack.getLast();
                // The colour comes from converter.readColorAttribute; a null result leaves the
                // property unset.
                String color = converter.readColorAttribute(attributes, "w:val", true);
                if (color != null) {
                    styles.put("color", color);
                }
            } else if (name.equals("w:shd")) {
                // shd:background color
                HashMap styles = (HashMap) styleStack.getLast();
                // Shading fill and highlight both write background-color, so whichever comes later
                // in the same properties block wins.
                String color = converter.readColorAttribute(attributes, "w:fill", false);
                if (color != null) {
                    styles.put("background-color", color);
                }
            } else if (name.equals("w:i")) {
                // italic
                HashMap styles = (HashMap) styleStack.getLast();
                styles.put("font-style", "italic");
            } else if (name.equals("w:b")) {
                // bold
                HashMap styles = (HashMap) styleStack.getLast();
                String val = attributes.getValue("w:val");
                // Bold is on unless w:val is "0", "false" or "off"; for example, <w:b/> gives bold
                // and <w:b w:val="false"/> gives normal, which lets a run switch off bold
                // inherited from its style.
                boolean bold = val == null || !(val.equals("0") || val.equals("false") || val.equals("off"));
                styles.put("font-weight", bold ? "bold" : "normal");
            } else if (name.equals("w:u")) {
                // underline
                HashMap styles = (HashMap) styleStack.getLast();
                styles.put("text-decoration", "underline");
            } else if (name.equals("w:rFonts")) {
                // Font style
                String family = attributes.getValue("w:ascii");
                HashMap styles = (HashMap) styleStack.getLast();
                // The null check on styles only tests the map; an empty stack throws from getLast
                // before reaching it and the element is skipped.
                if (family != null && styles != null) {
                    styles.put("font-family", family);
                }
            } else if (name.equals("w:highlight")) {
                HashMap styles = (HashMap) styleStack.getLast();
                String color = attributes.getValue("w:val");
                if (color != null) {
                    styles.put("background-color", color);
                }
            } else if (name.equals("w:t")) {
                // Text Node
                String space = attributes.getValue("xml:space");
                // With xml:space="preserve", the enclosing run gets white-space:pre-wrap so its
                // leading and trailing spaces survive in HTML.
                if (space != null && space.equals("preserve")) {
                    HashMap styles = (HashMap) styleStack.getLast();
                    styles.put("white-space", "pre-wrap");
                }
                // Turns on text capture for characters(); endElement for w:t turns it off.
                inText = true;
            } else if (name.equals("w:drawing")) {
            } else if (name.equals("pic:pic")) {
                // Picture in the document.
                inPicture = true;
            } else if (name.equals("v:shape")) {
                HashMap attrs = new HashMap();
                StringBuffer tagStr = new StringBuffer();
                String styleSpec = attributes.getValue("style");
                if (styleSpec != null) {
                    // Parses an inline CSS string such as "width:100pt;height:50pt" into
                    // {width=100pt, height=50pt}. Pieces without a colon are skipped, and only the
                    // text between the first and second colon is kept as the value.
                    String[] styles = styleSpec.split(";");
                    for (int i = 0; i < styles.length; i++) {
                        String[] keyVal = styles[i].split(":");
                        if (keyVal.length > 1) {
                            attrs.put(keyVal[0], keyVal[1]);
                        }
                    }
                }

                styleStack.addLast(attrs);
                htmlStack.addLast(tagStr);
            } else if (name.equals("v:imagedata")) {
                // VML images are written into the buffer on top, which inside a shape is the
                // shape's div.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                String imageId = attributes.getValue("r:id");
                String imagePath = null;
                if (imageId != null) {
                    imagePath = (String) converter.relationships.get(imageId);
                }
                if (imagePath != null) {
                    // EMF images are converted into an SVG next to the original under
                    // workDir/word, and the img then points at the .svg path. For example,
                    // media/image1.emf becomes media/image1.svg.
                    if (imagePath.endsWith(".emf")) {
                        String workDir = StringUtil.joinPath(converter.workDir, "word");
                        String emfPath = StringUtil.joinPath(workDir, imagePath);
                        String svgPath = StringUtil.joinPath(workDir, imagePath).replace(".emf", ".svg");
                        String mediaDir = StringUtil.joinPath(workDir, "media");
                        ImageUtil.convertMetafileToSvg(emfPath, mediaDir, svgPath);
                        imagePath = imagePath.replace(".emf", ".svg");
                    }

                    // The image fills its enclosing shape div through width and height of 100%.
                    html.append(String.format("<img src=\"%s\"  width=\"100%%\" height=\"100%%\" alt=\"\" />", TextUtils.htmlEncode(imagePath)));
                }
            } else if (name.equals("a:blip")) {
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                // Only a blip inside pic:pic is emitted; its r:embed id is resolved through the
                // image relationships.
                if (inPicture) {
                    // Picture
                    String imageId = attributes.getValue("r:embed");
                    String imagePath = null;
                    if (imageId != null) {
                        imagePath = (String) converter.relationships.get(imageId);
                    }
                    if (imagePath != null) {
                        // DrawingML EMF images are converted to PNG, unlike VML images, which go
                        // to SVG.
                        if (imagePath.endsWith(".emf")) {
                            String workDir = StringUtil.joinPath(converter.workDir, "word");
                            String emfPath = StringUtil.joinPath(workDir, imagePath);
                            String pngPath = StringUtil.joinPath(workDir, imagePath).replace(".emf", ".png");
                            ImageUtil.convertMetafileToPng(emfPath, pngPath);
                            imagePath = imagePath.replace(".emf", ".png");
                        }
                        html.append(String.format("<img src=\"%s\" alt=\"\" />", TextUtils.htmlEncode(imagePath)));
                    }
                }
            } else if (name.equals("w:bookmarkStart")) {
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                String bookmarkId = attributes.getValue("w:name");
                if (bookmarkId != null) {
                    // The bookmark becomes an empty anchor whose id matches the "#name" targets
                    // written for internal hyperlinks.
                    html.append(String.format("<a id=\"%s\"></a>", TextUtils.htmlEncode(bookmarkId)));
                }
            } else if (name.equals("w:bookmarkEnd")) {
            } else if (name.equals("w:hyperlink")) {
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                String bookmarkId = attributes.getValue("w:name");
                String anchorId = attributes.getValue("w:anchor");
                String relationId = attributes.getValue("r:id");
                String linkUrl = null;
                if (relationId != null) {
                    linkUrl = (String) converter.relationships.get(relationId);
                }
                // An external relationship target takes precedence; otherwise an internal w:anchor
                // becomes a fragment link to the matching bookmark anchor.
                if (linkUrl != null) {
                    html.append(String.format("<a href=\"%s\">", TextUtils.htmlEncode(linkUrl)));
                } else if (anchorId != null) {
                    html.append(String.format("<a href=\"#%s\">", TextUtils.htmlEncode(anchorId)));
                }
            } else if (name.equals("w:tbl")) {
                // Table start.
                HashMap attrs = new HashMap();
                StringBuffer tagStr = new StringBuffer();
                // The table gets its own map and buffer, so w:tblStyle, w:tblW and w:jc inside
                // tblPr style the table element.
                styleStack.addLast(attrs);
                htmlStack.addLast(tagStr);
            } else if (name.equals("w:tr")) {
                // Table row.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                html.append("<tr>");
            } else if (name.equals("w:tc")) {
                // Table cell.
                HashMap attrs = new HashMap();
                StringBuffer tagStr = new StringBuffer();
                styleStack.addLast(attrs);
                htmlStack.addLast(tagStr);
            } else if (name.equals("w:tblW")) {
                // Table width.
                HashMap styles = (HashMap) styleStack.getLast();
                String widthType = attributes.getValue("w:type");
                if (widthType != null) {
                    String width;
                    // Only the "auto" width type produces CSS (width:100%); other types add
                    // nothing.
                    if (widthType.equals("auto")) {
                        width = "100%";
                        styles.put("width", width);
                    }
                }
            } else if (name.equals("w:tcW")) {
                // Table cell width.
                HashMap styles = (HashMap) styleStack.getLast();
                String width = attributes.getValue("w:w");
                String height = attributes.getValue("w:h");
                String widthType = attributes.getValue("w:type");  // Unit of measurement in twips.
                if (width != null && widthType != null) {
                    // dxa values are twentieths of a point, so w:w="2880" becomes "144.00pt".
                    // Locale.US keeps the decimal separator a dot.
                    if (widthType.equals("dxa")) {
                        width = String.format(Locale.US, "%.2fpt", Float.parseFloat(width) / 20.0f);
                        styles.put("width", width);
                    }
                }
            } else if (name.equals("w:tblStyle")) {
                // Table style name.
                HashMap styles = (HashMap) styleStack.getLast();
                String className = attributes.getValue("w:val");
                if (className != null) {
                    styles.put("className", className);
                }
            } else if (name.equals("w:jc")) {
                // Alignment
                HashMap styles = (HashMap) styleStack.getLast();
                // The alignment value is copied as text-align unchanged, so values that are not
                // CSS keywords pass through as they are.
                String like = attributes.getValue("w:val");
                if (like != null) {
                    styles.put("text-align", like);
                }
            } else if (name.equals("w:tcBorders")) {
                inCellBorders = true;
            } else if (name.equals("w:top")) {
                // Table cell top border.
                HashMap styles = (HashMap) styleStack.getLast();
                // w:sz is in eighths of a point and is divided with integer division: sz="12"
                // gives 1pt, and sz="4" gives 0pt. A "single" line maps to CSS "solid"; other line
                // names are used as they are.
                if (inCellBorders) {
                    String like = attributes.getValue("w:val");
                    if (like.equals("nil") == false) {
                        String width = attributes.getValue("w:sz");
                        String color = converter.readColorAttribute(attributes, "w:color", true);
                        int w = Integer.parseInt(width) / 8;
                        String ct = like.equals("single") ? "solid" : like;

                        styles.put("border-top", String.format("%dpt %s %s", w, ct, color));
                    }
                }
            } else if (name.equals("w:bottom")) {
                // Table cell bottom border.
                HashMap styles = (HashMap) styleStack.getLast();
                if (inCellBorders) {
                    String like = attributes.getValue("w:val");
                    if (like.equals("nil") == false) {
                        String width = attributes.getValue("w:sz");
                        String color = converter.readColorAttribute(attributes, "w:color", true);
                        int w = Integer.parseInt(width) / 8;
                        String ct = like.equals("single") ? "solid" : like;

                        styles.put("border-bottom", String.format("%dpt %s %s", w, ct, color));
                    }
                }
            } else if (name.equals("w:left")) {
                // Table cell left border.
                HashMap styles = (HashMap) styleStack.getLast();
                if (inCellBorders) {
                    String like = attributes.getValue("w:val");
                    if (like.equals("nil") == false) {
                        String width = attributes.getValue("w:sz");
                        String color = converter.readColorAttribute(attributes, "w:color", true);
                        int w = Integer.parseInt(width) / 8;
                        String ct = like.equals("single") ? "solid" : like;

                        styles.put("border-left", String.format("%dpt %s %s", w, ct, color));
                    }
                }
            } else if (name.equals("w:right")) {
                // Table cell right border.
                HashMap styles = (HashMap) styleStack.getLast();
                if (inCellBorders) {
                    String like = attributes.getValue("w:val");
                    if (like.equals("nil") == false) {
                        String width = attributes.getValue("w:sz");
                        String color = converter.readColorAttribute(attributes, "w:color", true);
                        int w = Integer.parseInt(width) / 8;
                        String ct = like.equals("single") ? "solid" : like;

                        styles.put("border-right", String.format("%dpt %s %s", w, ct, color));
                    }
                }
            } else if (name.equals("w:tab")) {
                // Insert a tab character.
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                // A tab is approximated by eight non-breaking spaces.
                html.append("&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
            } else if (name.equals("w:sz")) {
                // Font size
                HashMap styles = (HashMap) styleStack.getLast();
                String size = attributes.getValue("w:val");
                if (size != null) {
                    // w:sz is in half-points, and integer division drops odd halves: 24 becomes
                    // 12pt, and 21 becomes 10pt.
                    int fontSize = Integer.parseInt(size) / 2;
                    String fontSizeString = String.format("%dpt", fontSize);
                    styles.put("font-size", fontSizeString);
                }
            } else if (name.equals("w:smallCaps")) {
                // small-caps
                HashMap styles = (HashMap) styleStack.getLast();
                styles.put("font-variant", "small-caps");
            } else if (name.equals("w:pgSz")) {
                // Page size
                String width = attributes.getValue("w:w");
                if (width != null) {
                    // Page width in twips becomes points, for example 12240 becomes 612; "%6.0f"
                    // pads the number to six characters. The rule is appended directly to the
                    // shared CSS rather than to a style map.
                    float pageWidth = Float.parseFloat(width) / 20.0f;  // Twip -> Point
                    converter.styleCss.append(String.format("body {width: %6.0fpt}", pageWidth));
                }
            } else if (name.equals("w:br")) {
                // Break
                String breakType = attributes.getValue("w:type");
                StringBuffer html = (StringBuffer) htmlStack.getLast();
                // A page break becomes a block of line breaks around a full-width ruled div; any
                // other break type becomes a single br.
                if (breakType != null && breakType.equals("page")) {
                    html.append("<br /><br /><br /><div style=\"border:1px solid #000;width:100%;\"></div><br /><br />");
                } else {
                    html.append("<br />");
                }
            }
        } catch (Exception e) {
            // pass
        }
    }
}
