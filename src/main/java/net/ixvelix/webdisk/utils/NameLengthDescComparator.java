/*
 * Orders strings by length, longest first, so "abc" sorts before "ab". Equal lengths compare as 0,
 * and compare throws ClassCastException on non-String elements.
 */
package net.ixvelix.webdisk.utils;

import java.util.Comparator;

class NameLengthDescComparator implements Comparator {
    final SyncUtil owner;

    NameLengthDescComparator(SyncUtil syncutil) {
        owner = syncutil;
    }

    public int compareByLengthDesc(String s, String t)
    {
        return s.length() != t.length() ? s.length() > t.length() ? -1 : 1 : 0;
    }

    public int compare(Object obj, Object obj1)
    {
        return compareByLengthDesc((String)obj, (String)obj1);
    }
}
