/*
 * Holds two named int constants; as static final literals they are inlined into any code that
 * reads them.
 */
package net.ixvelix.webdisk;

public final class LayoutIds {
    public static final int LAYOUT_A = 2130968576;
    public static final int LAYOUT_B = 2130968577;
}
