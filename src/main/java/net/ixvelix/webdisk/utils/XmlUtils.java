/*
 * Converts XML into org.json structures and reads DOM trees. parseXmlToJson compacts the text,
 * builds a DOM and hands the document's first node to convertNodeToJson, which walks the tree
 * recursively into JSONObjects keyed by lowercased tag names. parseXmlStream and parseXmlString
 * just return the document element. Parse errors are printed and give null, or an empty JSONObject
 * for parseXmlToJson, instead of exceptions.
 */
package net.ixvelix.webdisk.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helpers for parsing XML and converting DOM nodes to JSON.
 */
public class XmlUtils{

	private static final String EMPTY 				= "";
	private static final String ATTRIBUTES_KEY		= "@attributes";	
	private static final int MAX_DEPTH				= 25;
	private static final String TAG					= "XMLUtils";
	private static final boolean VERBOSE			= true;
	
	/**
	 * Convert the given node and its children to JSON.
	 * 
	 * @param 	node
	 * @return
	 */
	public static Object convertNodeToJson(Node node){
		return convertNode(node, 0);
	}
	
	/**
	 * Recursive step of the conversion. A text or CDATA child ends the scan, and its value becomes
	 * this node's value. Element children become keys, repeated keys become JSONArrays, attributes
	 * are merged into the child's object, and an empty child becomes "". Example:
	 * <book><t>A</t><t>B</t></book> gives {"book":{"t":["A","B"]}}. Beyond MAX_DEPTH a subtree
	 * becomes null.
	 */
	public static Object convertNode(Node node, int depth){
		Object value, e;
		int i;
		String key;
		Node curNode;
		JSONArray children;
		Node rootNode = null;

		if ((depth > MAX_DEPTH)) {
			return null;
		}
		e = new JSONObject();
		
		if (depth == 0) {
			rootNode = node;
		}
		
		NodeList childNodes = node.getChildNodes();

		for (i = 0; i < childNodes.getLength(); i++) {

			curNode = childNodes.item(i);

			key = curNode.getNodeName().toLowerCase();

			// Returning at the first text child means an element with mixed content keeps only
			// that text and loses its element children; whitespace between tags would trigger this
			// as well, which is why parseXmlToJson compacts the input first.
			if (key.compareTo("#text") == 0 || key.compareTo("#cdata-section") == 0) {
				return curNode.getNodeValue();
			}
			
			// Strip the "d:" namespace prefix
			if(key.startsWith("d:")){
				// replace removes every "d:" in the key, not only the leading one.
				key = key.replace("d:", "");
			}
			
			try {

				value = convertNode(curNode, depth + 1);

				// Attributes are written only into object values, so a child whose value is plain
				// text loses its attributes; accumulate turns a repeated key into an array.
				if (curNode.getAttributes().getLength() != 0 && value instanceof JSONObject) {

					for (int a = 0; a < curNode.getAttributes().getLength(); a++) {
						Node item = curNode.getAttributes().item(a);
						((JSONObject)value).put(item.getNodeName(), item.getNodeValue());
					}

					((JSONObject)e).accumulate(key, value);
				}                  
				else if (((JSONObject)e).has(key)) {

					// On the second occurrence of a key, the stored value and the new one become a
					// two-element array; later occurrences append to that array.
					if (!(((JSONObject)e).get(key) instanceof JSONArray)) {

						children = new JSONArray();

						children.put(((JSONObject)e).get(key));

						children.put(value);
						((JSONObject)e).put(key, children);
					} 
					
					else if (((JSONObject)e).get(key) instanceof JSONArray) {
						children = (JSONArray)((JSONObject)e).get(key);
						children.put(value);
					}
					
					else {
						Log2.error(TAG, "Dang if I know what to do!");
					}
				} else {

					// A child with no content converts to an empty object and is stored as the
					// empty string instead.
					if(value instanceof JSONObject){
						if(((JSONObject)value).length() > 0)
							((JSONObject)e).put(key, value);
						else{
							((JSONObject)e).put(key, EMPTY);
						}
					}else
						((JSONObject)e).put(key, value);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		// Only the outermost call wraps the result under the root node's own name, so the top
		// level holds a single key.
		if (depth == 0) {
			
			JSONObject root = new JSONObject();
			try {
				key = rootNode.getNodeName().toLowerCase();
				
				if(key.startsWith("d:"))
					key = key.replace("d:", "");
				
				root.put(key, e);
			}
			catch (JSONException ex) {
				ex.printStackTrace();
			}
			e = root;// top level should just house a single element
		}
		return e;
	}

	
	/**
	 * Return the value of the element's first child node.
	 * 
	 * @param doc
	 * @return the value, or null if the element is null
	 */
	public static String getElementText(Element doc){
		String s = null;
		
		if(doc != null && doc.getFirstChild() != null)
			s = doc.getFirstChild().getNodeValue();
		
		return s;
	}

	public static JSONObject parseXmlToJson(String xml){
		JSONObject json;
		Element root;

		// Removes whitespace between tags so that convertNode does not stop at whitespace text
		// nodes; text with other characters inside elements is untouched.
		xml = xml.trim().replaceAll(">\\s*<", "><");

		json = new JSONObject();
		try {			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			

			dbf.setIgnoringElementContentWhitespace(true);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// getBytes encodes with the platform default charset.
			Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			
			root = doc.getDocumentElement();
			String root_tag = root.getTagName();
			
			//We do this from the root so we get the parent tag as a key.
			Node rootNode = root.getParentNode();
			// The document's first child, normally the root element, is the node that gets
			// converted.
			Node firstDocNode = rootNode.getFirstChild();
			
			Log2.debug(TAG,"Root tag = " + root_tag);
			
			json = (JSONObject) convertNodeToJson( firstDocNode );

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns the document element, or null on any configuration, parse or read failure.
	 */
	public static Element parseXmlStream(InputStream stream){
		Element root = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);

			root = doc.getDocumentElement();
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return root;		
	}
	
	/**
	 * Same as parseXmlStream for a string encoded with the platform default charset; neither
	 * method makes its factory namespace aware.
	 */
	public static Element parseXmlString(String xml){
		Element root = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			
			root = doc.getDocumentElement();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return root;
	}

}
