/*
 * Tells the SyncUtil listener that syncing is idle; the listener must be set.
 */
package net.ixvelix.webdisk.utils;

class SyncIdleNotifier implements Runnable {
    final SyncUtil owner;

    SyncIdleNotifier(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.listener.onSyncIdle();
    }
}
