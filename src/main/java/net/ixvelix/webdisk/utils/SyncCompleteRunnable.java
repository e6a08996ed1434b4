/*
 * Updates SyncUtil's state, then reports completion to its listener if one is set.
 */
package net.ixvelix.webdisk.utils;

class SyncCompleteRunnable implements Runnable {
    final SyncUtil owner;

    SyncCompleteRunnable(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.updateState();
        if(owner.listener != null)
            owner.listener.onSyncComplete(owner);
    }
}
