/*
 * Reads the numbering part in two steps that rely on document order. Each w:abstractNum is built
 * into a ListDefinition, filling the start value and format of each w:lvl, and stored by its
 * abstract id on close. Each later w:num then looks up its w:abstractNumId child and stores a
 * copy, tagged with its numId, in converter.numberings, where DocumentHandler finds it by numId. A
 * w:num whose abstract definition has not yet been seen gets no entry.
 */
package net.ixvelix.webdisk.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class NumberingHandler extends DefaultHandler {
    final DocxToHtmlConverter converter;

    private boolean inAbstractNum = false;
    /**
     * Abstract definitions keyed by w:abstractNumId; only used here to build the per-numId copies.
     */
    private HashMap abstractNums = new HashMap();
    private ListDefinition currentList = null;
    private String currentNumId = null;
    /**
     * The level of the w:lvl currently being read, so that following w:start and w:numFmt elements
     * apply to it.
     */
    private int currentLevel = 0;

    NumberingHandler(DocxToHtmlConverter cv) {
        converter = cv;
    }

    public void characters(char[] ch, int start, int length) {
    }

    public void endDocument() {
    }

    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
        // Registers the finished abstract definition and clears currentList, so level elements
        // outside an abstractNum are ignored by the inAbstractNum checks.
        if (qName.equals("w:abstractNum")) {
            inAbstractNum = false;
            String abstractId = currentList.getAbstractId();
            abstractNums.put(abstractId, currentList);
            currentList = null;
        }
    }

    public void startElement(String nsURI, String localName, String name, Attributes attributes) {
        try {
            if (name.equals("w:abstractNum")) {
                inAbstractNum = true;
                String abstractId = attributes.getValue("w:abstractNumId");
                currentList = new ListDefinition(converter, abstractId);
            } else if (name.equals("w:lvl")) {
                if (inAbstractNum) {
                    String levelString = attributes.getValue("w:ilvl");
                    if (levelString != null) {
                        currentLevel = Integer.parseInt(levelString);
                    }
                }
            } else if (name.equals("w:start")) {
                if (inAbstractNum) {
                    String startString = attributes.getValue("w:val");
                    if (startString != null) {
                        int start = Integer.parseInt(startString);
                        currentList.setStart(currentLevel, start);
                    }
                }
            } else if (name.equals("w:numFmt")) {
                if (inAbstractNum) {
                    String typeString = attributes.getValue("w:val");
                    if (typeString != null) {
                        currentList.setFormat(currentLevel, typeString);
                    }
                }
            } else if (name.equals("w:num")) {
                // The numId is remembered for the w:abstractNumId child that follows inside the
                // same w:num.
                currentNumId = attributes.getValue("w:numId");
            } else if (name.equals("w:abstractNumId") && currentNumId != null) {
                String abstractId = attributes.getValue("w:val");
                if (abstractNums.containsKey(abstractId)) {
                    // Copy the list definition object
                    ListDefinition numberingList = (ListDefinition) abstractNums.get(abstractId);
                    // A copy is stored instead of the shared abstract object, and the numId is set
                    // on the copy.
                    ListDefinition newList = numberingList.copy();
                    newList.setNumId(currentNumId);
                    converter.numberings.put(currentNumId, newList);
                }
            }
        } catch (Exception e) {
            // pass
        }
    }
}
