/*
 * Declares 36 identifier constants, INTERPOLATOR_0 to INTERPOLATOR_35, with no methods and no
 * state. Each value is 2131492864 (0x7F0C0000) plus the number in the name, so the values fill
 * 2131492864 to 2131492899 one to one. As compile-time constants, they are copied into callers
 * when those callers compile.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class InterpolatorRes {
    /**
     * Indices 26 to 35 come first: 2131492890 - 2131492864 = 26, and INTERPOLATOR_35 = 0x7F0C0023
     * is the top of the block.
     */
    public static final int INTERPOLATOR_26 = 2131492890;
    public static final int INTERPOLATOR_27 = 2131492891;
    public static final int INTERPOLATOR_28 = 2131492892;
    public static final int INTERPOLATOR_29 = 2131492893;
    public static final int INTERPOLATOR_30 = 2131492894;
    public static final int INTERPOLATOR_31 = 2131492895;
    public static final int INTERPOLATOR_32 = 2131492896;
    public static final int INTERPOLATOR_33 = 2131492897;
    public static final int INTERPOLATOR_34 = 2131492898;
    public static final int INTERPOLATOR_35 = 2131492899;
    /**
     * Indices 0 to 25 follow in order, starting from the base itself. Field order has no effect,
     * since each literal alone fixes its value, so the two runs together cover 0 to 35 once each.
     */
    public static final int INTERPOLATOR_0 = 2131492864;
    public static final int INTERPOLATOR_1 = 2131492865;
    public static final int INTERPOLATOR_2 = 2131492866;
    public static final int INTERPOLATOR_3 = 2131492867;
    public static final int INTERPOLATOR_4 = 2131492868;
    public static final int INTERPOLATOR_5 = 2131492869;
    public static final int INTERPOLATOR_6 = 2131492870;
    public static final int INTERPOLATOR_7 = 2131492871;
    public static final int INTERPOLATOR_8 = 2131492872;
    public static final int INTERPOLATOR_9 = 2131492873;
    public static final int INTERPOLATOR_10 = 2131492874;
    public static final int INTERPOLATOR_11 = 2131492875;
    public static final int INTERPOLATOR_12 = 2131492876;
    public static final int INTERPOLATOR_13 = 2131492877;
    public static final int INTERPOLATOR_14 = 2131492878;
    public static final int INTERPOLATOR_15 = 2131492879;
    public static final int INTERPOLATOR_16 = 2131492880;
    public static final int INTERPOLATOR_17 = 2131492881;
    public static final int INTERPOLATOR_18 = 2131492882;
    public static final int INTERPOLATOR_19 = 2131492883;
    public static final int INTERPOLATOR_20 = 2131492884;
    public static final int INTERPOLATOR_21 = 2131492885;
    public static final int INTERPOLATOR_22 = 2131492886;
    public static final int INTERPOLATOR_23 = 2131492887;
    public static final int INTERPOLATOR_24 = 2131492888;
    public static final int INTERPOLATOR_25 = 2131492889;
}
