/*
 * Holds six named int constants whose values rise by one in declaration order. As static final
 * literals they are inlined into any code that reads them.
 */
package net.ixvelix.webdisk;

public final class ViewIds {
    public static final int VIEW_A = 2131165184;
    public static final int VIEW_B = 2131165185;
    public static final int VIEW_C = 2131165186;
    public static final int VIEW_D = 2131165187;
    public static final int VIEW_E = 2131165188;
    public static final int VIEW_F = 2131165189;
}
