/*
 * Orders strings by length alone, shortest first. Strings of equal length compare as 0, so
 * Collections.sort keeps their input order.
 */
package net.ixvelix.webdisk.commandui;

import java.util.Comparator;

class LengthComparator implements Comparator {	
    final MultiDownloader owner;

	LengthComparator(MultiDownloader owner) {
		this.owner = owner;
	}
	
	public int compareLength(String s1, String s2) {
		int s1len = s1.length(), s2len = s2.length();
		
		if (s1len > s2len) {
			return +1;
		} else if (s1len == s2len) { 
			return 0;
		} else {
			return -1;
		}
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments are cast to String, so any other type throws ClassCastException.
		return compareLength((String)object1, (String)object2);
	}
}
