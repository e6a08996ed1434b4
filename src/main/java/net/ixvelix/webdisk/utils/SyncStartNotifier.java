/*
 * Sends the starting status text to the SyncUtil listener, which must be non-null.
 */
package net.ixvelix.webdisk.utils;

class SyncStartNotifier implements Runnable {
    final SyncUtil owner;

    SyncStartNotifier(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.listener.onStatusMessage("Syncing starting....");
    }
}
