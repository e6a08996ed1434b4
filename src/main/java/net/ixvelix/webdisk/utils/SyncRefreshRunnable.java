/*
 * Asks the SyncUtil listener to refresh; unlike SyncCompleteRunnable, it does not check for null.
 */
package net.ixvelix.webdisk.utils;

class SyncRefreshRunnable implements Runnable {
    final SyncUtil owner;

    SyncRefreshRunnable(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run() {
        
        owner.listener.onRefresh();
    }
}
