/*
 * Sync progress callbacks; the shown runnables call every method except onSyncFinished.
 */
package net.ixvelix.webdisk.utils;

public interface SyncListener {
    void onSyncIdle();
    
    void onSyncComplete(SyncUtil syncUtil);
    
    void  onRefresh();
    void onStatusMessage(String message);
    void onSyncError(String error);
    void onSyncFinished();

}
