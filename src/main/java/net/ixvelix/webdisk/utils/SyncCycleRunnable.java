/*
 * Updates SyncUtil's state first, then starts its next cycle.
 */
package net.ixvelix.webdisk.utils;

class SyncCycleRunnable implements Runnable {
    final SyncUtil owner;

    SyncCycleRunnable(SyncUtil syncutil) {
        owner = syncutil;
    }

    public void run()
    {
        owner.updateState();
        owner.runCycle();
    }
}
