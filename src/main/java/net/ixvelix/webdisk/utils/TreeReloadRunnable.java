/*
 * Posted by SearchUtil when a tree listing returns a single entry, it reruns loadDirectory on the
 * saved folder.
 */
package net.ixvelix.webdisk.utils;

class TreeReloadRunnable implements Runnable {
    final SearchUtil owner;

    TreeReloadRunnable(SearchUtil searchutil) {
        owner = searchutil;
    }

    public void run()
    {
        owner.loadDirectory(owner.searchText);
    }
}
