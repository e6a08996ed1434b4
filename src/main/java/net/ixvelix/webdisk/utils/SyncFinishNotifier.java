/*
 * Sends the finished status text to the SyncUtil listener, which must be non-null.
 */
package net.ixvelix.webdisk.utils;

class SyncFinishNotifier implements Runnable {
    final SyncUtil owner;

    SyncFinishNotifier(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.listener.onStatusMessage("Syncing finished!");
    }
}
