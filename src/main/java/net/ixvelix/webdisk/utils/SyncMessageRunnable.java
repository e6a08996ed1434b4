/*
 * Holds one error text and passes it to the SyncUtil listener's onSyncError; the listener must be
 * non-null.
 */
package net.ixvelix.webdisk.utils;

class SyncMessageRunnable implements Runnable {
    final SyncUtil owner;
    final String message;

    SyncMessageRunnable(SyncUtil syncutil, String msg) {
        owner = syncutil;
        this.message = msg;
    }

    public void run()
    {
        owner.listener.onSyncError(this.message);
    }
}
