/*
 * Eleven compile-time identifier constants declared in index order; each is 2131427328
 * (0x7F0B0000) plus its index, so INTEGER_0 to INTEGER_10 run from 2131427328 to 2131427338
 * without gaps.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class IntegerRes {
    public static final int INTEGER_0 = 2131427328;
    public static final int INTEGER_1 = 2131427329;
    public static final int INTEGER_2 = 2131427330;
    public static final int INTEGER_3 = 2131427331;
    public static final int INTEGER_4 = 2131427332;
    public static final int INTEGER_5 = 2131427333;
    public static final int INTEGER_6 = 2131427334;
    public static final int INTEGER_7 = 2131427335;
    public static final int INTEGER_8 = 2131427336;
    public static final int INTEGER_9 = 2131427337;
    public static final int INTEGER_10 = 2131427338;
}
