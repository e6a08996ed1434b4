/*
 * Twelve compile-time identifier constants, COLOR_0 to COLOR_11, declared in index order; each is
 * 2131099648 (0x7F060000) plus its index, so COLOR_11 = 2131099659 = 0x7F06000B.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class ColorRes {
    public static final int COLOR_0 = 2131099648;
    public static final int COLOR_1 = 2131099649;
    public static final int COLOR_2 = 2131099650;
    public static final int COLOR_3 = 2131099651;
    public static final int COLOR_4 = 2131099652;
    public static final int COLOR_5 = 2131099653;
    public static final int COLOR_6 = 2131099654;
    public static final int COLOR_7 = 2131099655;
    public static final int COLOR_8 = 2131099656;
    public static final int COLOR_9 = 2131099657;
    public static final int COLOR_10 = 2131099658;
    public static final int COLOR_11 = 2131099659;
}
