/*
 * Calls SyncUtil.runSync on whichever thread executes this runnable.
 */
package net.ixvelix.webdisk.utils;

class SyncTaskRunnable implements Runnable {
    final SyncUtil owner;

    SyncTaskRunnable(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.runSync();
    }
}
