/*
 * Holds a single identifier constant, 2131296256, which is 0x7F090000.
 */
package net.ixvelix.webdisk;

public final class FractionRes {
    public static final int FRACTION_0 = 2131296256;
}
