/*
 * Holds only named int constants, with no methods or state of its own. Each field is a static
 * final int set from a literal, so Java treats it as a compile-time constant. Code that reads one
 * gets the number copied into its own class file, and editing a value here has no effect on that
 * code until it is recompiled too. Fields whose names end in _U are declared first, followed by
 * the plain-lettered ones.
 */
package net.ixvelix.webdisk;

/**
 * Declared final so it cannot be subclassed. It declares no constructor, so the implicit public
 * one remains, but an instance would carry no data because every member is static.
 */
public final class AttrIds {
    public static final int ATTR_A_U = 2130772010;
    public static final int ATTR_B_U = 2130771990;
    public static final int ATTR_C_U = 2130771989;
    public static final int ATTR_D_U = 2130771998;
    public static final int ATTR_E_U = 2130771992;
    public static final int ATTR_F_U = 2130772018;
    public static final int ATTR_G_U = 2130772020;
    public static final int ATTR_H_U = 2130772019;
    public static final int ATTR_I_U = 2130772017;
    public static final int ATTR_J_U = 2130772022;
    public static final int ATTR_K_U = 2130772021;
    public static final int ATTR_L_U = 2130772016;
    public static final int ATTR_M_U = 2130771973;
    public static final int ATTR_N_U = 2130771979;
    public static final int ATTR_O_U = 2130771983;
    public static final int ATTR_P_U = 2130771975;
    public static final int ATTR_Q_U = 2130771978;
    public static final int ATTR_R_U = 2130771982;
    public static final int ATTR_S_U = 2130771976;
    public static final int ATTR_T_U = 2130771999;
    public static final int ATTR_U_U = 2130772007;
    public static final int ATTR_V_U = 2130772000;
    public static final int ATTR_W_U = 2130772001;
    public static final int ATTR_X_U = 2130772002;
    public static final int ATTR_Y_U = 2130772003;
    public static final int ATTR_Z_U = 2130772004;
    public static final int ATTR_A = 2130771968;
    public static final int ATTR_AA = 2130772005;
    public static final int ATTR_AB = 2130771988;
    public static final int ATTR_AC = 2130772006;
    public static final int ATTR_B = 2130771969;
    public static final int ATTR_C = 2130771970;
    public static final int ATTR_D = 2130772008;
    public static final int ATTR_E = 2130772015;
    public static final int ATTR_F = 2130772012;
    public static final int ATTR_G = 2130772014;
    public static final int ATTR_H = 2130772013;
    public static final int ATTR_I = 2130771993;
    public static final int ATTR_J = 2130771994;
    public static final int ATTR_K = 2130771995;
    public static final int ATTR_L = 2130771996;
    public static final int ATTR_M = 2130771997;
    public static final int ATTR_N = 2130771991;
    public static final int ATTR_O = 2130771987;
    public static final int ATTR_P = 2130771971;
    public static final int ATTR_Q = 2130771981;
    public static final int ATTR_R = 2130771985;
    public static final int ATTR_S = 2130771972;
    public static final int ATTR_T = 2130771984;
    public static final int ATTR_U = 2130771980;
    public static final int ATTR_V = 2130772009;
    public static final int ATTR_W = 2130771986;
    public static final int ATTR_X = 2130771977;
    public static final int ATTR_Y = 2130771974;
    public static final int ATTR_Z = 2130772011;
}
