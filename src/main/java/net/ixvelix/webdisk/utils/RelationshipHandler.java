/*
 * Reads the relationships part and records the id-to-target mapping for image and hyperlink
 * relationships only. The mapping is stored in converter.relationships, where DocumentHandler
 * resolves r:id and r:embed values into image paths and link URLs. Other relationship types are
 * ignored.
 */
package net.ixvelix.webdisk.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class RelationshipHandler extends DefaultHandler {
    final DocxToHtmlConverter converter;

    RelationshipHandler(DocxToHtmlConverter cv) {
        converter = cv;
    }

    public void characters(char[] ch, int start, int length) {
    }

    public void endDocument() {
    }

    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
    }

    public void startElement(String nsURI, String localName, String name, Attributes attributes) {
        if (name.equals("Relationship")) {
            String id = attributes.getValue("Id");
            String type = attributes.getValue("Type");
            String target = attributes.getValue("Target");
            // Both checked types store the Target unchanged; for images it is the path relative to
            // the word folder, for hyperlinks the external URL.
            if (type != null && target != null && type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image")) {
                converter.relationships.put(id, target);
            } else if (type != null && target != null && type.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink")) {
                converter.relationships.put(id, target);
            }
        }
    }
}
