/*
 * Declares 47 int constants for one resource type and nothing else, with no methods and no mutable
 * state. Each value is 2130903040 plus the number in its name, so the names ARRAY_0 to ARRAY_46
 * map one to one onto 2130903040 to 2130903086, with no gap and no repeat. They are static final
 * fields with literal initializers, which makes them compile-time constants that javac copies into
 * any class that reads them. A changed value therefore reaches a caller only when that caller is
 * recompiled.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class ArrayRes {
    /**
     * Declaration order starts at 26 and wraps back to 0 further down. Order never affects a
     * value, because each field is set from its own literal; for example, 2130903066 - 2130903040
     * = 26.
     */
    public static final int ARRAY_26 = 2130903066;
    public static final int ARRAY_27 = 2130903067;
    public static final int ARRAY_28 = 2130903068;
    public static final int ARRAY_29 = 2130903069;
    public static final int ARRAY_30 = 2130903070;
    public static final int ARRAY_31 = 2130903071;
    public static final int ARRAY_32 = 2130903072;
    public static final int ARRAY_33 = 2130903073;
    public static final int ARRAY_34 = 2130903074;
    public static final int ARRAY_35 = 2130903075;
    public static final int ARRAY_36 = 2130903076;
    public static final int ARRAY_37 = 2130903077;
    public static final int ARRAY_38 = 2130903078;
    public static final int ARRAY_39 = 2130903079;
    public static final int ARRAY_40 = 2130903080;
    public static final int ARRAY_41 = 2130903081;
    public static final int ARRAY_42 = 2130903082;
    public static final int ARRAY_43 = 2130903083;
    public static final int ARRAY_44 = 2130903084;
    public static final int ARRAY_45 = 2130903085;
    public static final int ARRAY_46 = 2130903086;
    /**
     * The block base is 2130903040, which is 0x7F030000, so the low 16 bits of each value equal
     * the index. For example, ARRAY_46 is 0x7F03002E.
     */
    public static final int ARRAY_0 = 2130903040;
    public static final int ARRAY_1 = 2130903041;
    public static final int ARRAY_2 = 2130903042;
    public static final int ARRAY_3 = 2130903043;
    public static final int ARRAY_4 = 2130903044;
    public static final int ARRAY_5 = 2130903045;
    public static final int ARRAY_6 = 2130903046;
    public static final int ARRAY_7 = 2130903047;
    public static final int ARRAY_8 = 2130903048;
    public static final int ARRAY_9 = 2130903049;
    public static final int ARRAY_10 = 2130903050;
    public static final int ARRAY_11 = 2130903051;
    public static final int ARRAY_12 = 2130903052;
    public static final int ARRAY_13 = 2130903053;
    public static final int ARRAY_14 = 2130903054;
    public static final int ARRAY_15 = 2130903055;
    public static final int ARRAY_16 = 2130903056;
    public static final int ARRAY_17 = 2130903057;
    public static final int ARRAY_18 = 2130903058;
    public static final int ARRAY_19 = 2130903059;
    public static final int ARRAY_20 = 2130903060;
    public static final int ARRAY_21 = 2130903061;
    public static final int ARRAY_22 = 2130903062;
    public static final int ARRAY_23 = 2130903063;
    public static final int ARRAY_24 = 2130903064;
    public static final int ARRAY_25 = 2130903065;
}
