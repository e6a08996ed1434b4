/*
 * DeleteConfirmListener uses this comparator to sort DAV URIs longest first.
 */
package net.ixvelix.webdisk.Activities;

import java.util.Comparator;

// Orders longer strings before shorter ones
class LengthComparator implements Comparator {
    final DeleteConfirmListener owner;

    LengthComparator(DeleteConfirmListener owner) {
        this.owner = owner;
    }

    public int compareByLength(String s1, String s2) {
        // For example, "a/b/c" against "a/b" gives -1, so the longer one sorts first. Equal
        // lengths give 0, and because Collections.sort is stable, their order is kept.
        return s1.length() == s2.length() ? 0 : (s1.length() > s2.length() ? -1 : 1);
    }

    public int compare(Object object, Object object2) {
        return compareByLength((String) object, (String) object2);
    }
}
