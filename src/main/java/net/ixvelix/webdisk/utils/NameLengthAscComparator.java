/*
 * Orders strings by length, shortest first, so "ab" sorts before "abc". Strings of equal length
 * compare as 0, and a stable sort keeps their order.
 */
package net.ixvelix.webdisk.utils;

import java.util.Comparator;

class NameLengthAscComparator implements Comparator {
	
	final SyncUtil owner;

    NameLengthAscComparator(SyncUtil syncutil) {
    	owner = syncutil;
    }

    public int compareByLengthAsc(String lhs, String rhs) {
        return lhs.length() != rhs.length() ? lhs.length() > rhs.length() ?  1 : -1: 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByLengthAsc((String)lhs,(String)rhs); 
    }
}
