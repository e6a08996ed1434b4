/*
 * SearchUtil calls this once a listing has been stored in its fsItems.
 */
package net.ixvelix.webdisk.utils;

public interface SearchResultsListener {
    void onResultsChanged();
}
