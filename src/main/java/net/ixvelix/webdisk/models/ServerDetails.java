package net.ixvelix.webdisk.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field starts null until set. Setters store the given reference and getters return it as
 * is, so changes made through either side are shared.
 */
public class ServerDetails {
	private HashMap properties = null;
	private ArrayList items = null;
	private String label = null;
	private String path = null;
	private ArrayList children = null;

	 public ServerDetails() {}

	public String getLabel() {
		return this.label;
	}
	
	public ArrayList getItems() {
		return this.items;
	}
	
	
	public HashMap getProperties() {
		return this.properties;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	public void setProperties(HashMap properties) {
		this.properties = properties;
	}

	public String getPath() {
		return this.path;
	}

	public ArrayList getChildren() {
		return this.children;
	}
	

	public void setPath(String path) {
		this.path = path;
	}

	public void setChildren(ArrayList items) {
		this.children = items;
	}
}
