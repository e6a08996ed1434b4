/*
 * A single-method callback that passes an EpubParser to the implementer through onParseComplete.
 */
package net.ixvelix.webdisk.utils;

public interface ParseListener {
    void onParseComplete(EpubParser parser);
}
