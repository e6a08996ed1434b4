/*
 * Posted by SearchUtil after a 403 on a tree query, it reruns loadDirectory on the saved folder.
 */
package net.ixvelix.webdisk.utils;

class ForbiddenReloadRunnable implements Runnable 
{
    final SearchUtil owner;

    ForbiddenReloadRunnable(SearchUtil searchutil) {
        owner = searchutil;
    }

    public void run()
    {
        owner.loadDirectory(owner.searchText);
    }
}
