/*
 * Mutable holder for a label, a path, a string-to-string property map, a string list and a list of
 * ePubTOCSection children. Every field starts null, and the setters keep the caller's collection
 * references rather than copies, so changes made later through either side are visible to both.
 */
package net.ixvelix.webdisk.models;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerDetails {
	/**
	 * Stays null until setProperties is called, so getProperties returns null rather than an empty
	 * map before then.
	 */
	private HashMap<String, String> properties = null;
	private ArrayList<String> items = null;
	private String label = null;
	private String path = null;
	private ArrayList<ePubTOCSection> children = null;

	 public ServerDetails() {}

	public String getLabel() {
		return this.label;
	}
	
	public ArrayList<String> getItems() {
		return this.items;
	}
	
	
	public HashMap<String, String> getProperties() {
		return this.properties;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}
	
	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	public String getPath() {
		return this.path;
	}

	public ArrayList<ePubTOCSection> getChildren() {
		return this.children;
	}
	

	public void setPath(String path) {
		this.path = path;
	}

	public void setChildren(ArrayList<ePubTOCSection> items) {
		this.children = items;
	}
}
