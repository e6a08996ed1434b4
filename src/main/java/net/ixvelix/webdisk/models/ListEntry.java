/*
 * Holds one list row: a display string, an arbitrary object and an optional bitmap icon, with
 * toString giving the display string.
 */
package net.ixvelix.webdisk.models;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ListEntry {
	private String value;
	private Object name;
	private BitmapDrawable icon;

	public ListEntry (String value, Object name) {
		this.value = value;
		this.name = name;
	}
	
	public BitmapDrawable getIcon() {
		return icon;
	}

	/**
	 * Returns the Object field name, while getName returns the String field value; the
	 * constructor's first argument is the display text.
	 */
	public Object getValue() {
		return name;
	}

	public String getName() {
		return value;
	}
	
	/**
	 * A drawable that is not a BitmapDrawable throws ClassCastException here; null is stored as
	 * is.
	 */
	public void setIcon(Drawable icon) {
		this.icon = (BitmapDrawable) icon;
	}
	
	public void setValue(Object name) {
		this.name = name;
	}

	public void setName(String value) {
		this.value = value;
	}

	public String getValueAsString() {
		return (String) name;
	}
	
	public String toString() {
		return this.value;
	}

}
