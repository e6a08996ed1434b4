/*
 * Sorts sync items so that folders come before files.
 */
package net.ixvelix.webdisk.utils;

import java.util.Comparator;

import net.ixvelix.webdisk.models.FSSyncItem;

class SyncItemComparator implements Comparator {
    final SyncUtil owner;

    SyncItemComparator(SyncUtil syncutil) {
        owner = syncutil;
    }

    public int compareSyncItems(FSSyncItem a, FSSyncItem b)
    {
    	// Items of equal file type compare as 0. Only when the types differ does isDirectory
    	// decide, so a folder against a file gives -1.
    	if(a.getFileType().equals(b.getFileType()))
    		return 0;
    	
    	if(a.isDirectory())
    		return -1;
    	
    	return 1;
    }

    public int compare(Object obj, Object obj1)
    {
        return compareSyncItems((FSSyncItem)obj, (FSSyncItem)obj1);
    }
}
