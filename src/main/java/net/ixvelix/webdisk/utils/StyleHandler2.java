/*
 * Builds CSS rules from the styles part. w:docDefaults opens the "body" selector and each w:style
 * opens a selector named by its styleId. Later property elements write into the map of the current
 * selector. w:basedOn copies the properties already collected for the parent style, so inheritance
 * only works when the parent appears earlier in the file and before the child's own properties. At
 * endDocument every selector is written to converter.styleCss as a ".styleId" class, which is the
 * class DocumentHandler puts on paragraphs and tables, or as a plain body rule.
 */
package net.ixvelix.webdisk.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A simple styles document builder.
 */
class StyleHandler2 extends DefaultHandler {
    final DocxToHtmlConverter converter;

    /**
     * Maps each selector name to a map of CSS property to value; filled during parsing and written
     * out only at endDocument.
     */
    private HashMap cssRules = new HashMap();
    /**
     * The selector that later property elements write into; it stays set until the next
     * w:docDefaults or w:style.
     */
    private String currentSelector = null;

    StyleHandler2(DocxToHtmlConverter cv) {
        converter = cv;
    }

    public void characters(char[] ch, int start, int length) {
    }

    public void endDocument() {
        // Write css style string.
        final HashMap cssRules = this.cssRules;
        Set keys = cssRules.keySet();
        // Rules are written in HashMap iteration order, so the body rule and class rules come out
        // in no fixed order.
        for (String className : (Set<String>) keys) {
            HashMap classRules = (HashMap) cssRules.get(className);
            String cssClass;
            if (className.equals("body")) {
                cssClass = "body";
            } else {
                cssClass = String.format(".%s", className);
            }
            converter.styleCss.append(String.format("%s {\n", cssClass));

            Set keyset = classRules.keySet();
            for (String property : (Set<String>) keyset) {
                converter.styleCss.append(String.format("%s:%s;", property, classRules.get(property)));
            }
            converter.styleCss.append("}\n");
        }
    }

    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
    }

    public void startElement(String nsURI, String localName, String name, Attributes attributes) {
        if (name.equals("w:docDefaults")) {
            currentSelector = "body";
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            if (cssRules == null) {
                cssRules = new HashMap();
                this.cssRules.put(currentSelector, cssRules);
            }
        } else if (name.equals("w:sz")) {
            // Font size.
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            String size = attributes.getValue("w:val");
            if (size != null) {
                // Half-points to points with integer division: 24 becomes 12pt.
                int fontSize = Integer.parseInt(size) / 2;
                String fontSizeString = String.format("%dpt", fontSize);
                cssRules.put("font-size", fontSizeString);
            }
        } else if (name.equals("w:style")) {
            // Document styles.
            String styleId = attributes.getValue("w:styleId");
            currentSelector = styleId;
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            if (cssRules == null) {
                cssRules = new HashMap();
                this.cssRules.put(currentSelector, cssRules);
            }
        } else if (name.equals("w:basedOn")) {
            // w:basedOn
            String styleId = attributes.getValue("w:val");
            // The parent's properties are copied with put, overwriting any same-named properties
            // already set on the current style. Properties read after w:basedOn override the
            // inherited ones in turn.
            HashMap currentRules = (HashMap) this.cssRules.get(styleId);
            if (currentRules != null && currentRules.size() > 0) {
                HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
                Set keys = currentRules.keySet();
                for (String key : (Set<String>) keys) {
                    cssRules.put(key, currentRules.get(key));
                }
            }
        } else if (name.equals("w:b")) {
            // Font weight
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            if (cssRules != null) {
                String val = attributes.getValue("w:val");
                // Same rule as runs: bold unless w:val is "0", "false" or "off".
                boolean bold = val == null || !(val.equals("0") || val.equals("false") || val.equals("off"));
                cssRules.put("font-weight", bold ? "bold" : "normal");
            }
        } else if (name.equals("w:color")) {
            // Font color
            String color = converter.readColorAttribute(attributes, "w:val", true);
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            if (cssRules != null && color != null) {
                cssRules.put("color", color);
            }
        } else if (name.equals("w:spacing")) {
            // Margin
            String marginTop = attributes.getValue("w:before");
            String marginBottom = attributes.getValue("w:after");
            HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
            if (marginTop != null) {
                // Spacing is in twentieths of a point: w:before="240" becomes " 12.00pt", padded
                // to six characters by "%6.2f", with Locale.US keeping a dot as the separator.
                float pt = Float.parseFloat(marginTop) / 20.0f;
                cssRules.put("margin-top", String.format(Locale.US, "%6.2fpt", pt));
            }
            if (marginBottom != null) {
                float pt = Float.parseFloat(marginBottom) / 20.0f;
                cssRules.put("margin-bottom", String.format(Locale.US, "%6.2fpt", pt));
            }
        } else if (name.equals("w:rFonts")) {
            // Font style
            String family = attributes.getValue("w:ascii");
            if (family != null) {
                HashMap cssRules = (HashMap) this.cssRules.get(currentSelector);
                if (cssRules != null) {
                    cssRules.put("font-family", family);
                }
            }
        }
    }
}
