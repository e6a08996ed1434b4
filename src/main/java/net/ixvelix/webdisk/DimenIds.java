/*
 * Holds only named int constants, each a static final literal and so a compile-time constant that
 * is inlined into any class reading it. A changed value reaches those classes only when they are
 * recompiled.
 */
package net.ixvelix.webdisk;

/**
 * Declaration order does not follow numeric order: DIMEN_P_U sits numerically between DIMEN_M_U
 * and DIMEN_R, and DIMEN_R and DIMEN_S sit between DIMEN_P_U and DIMEN_N_U. Code should not derive
 * one constant from another by letter.
 */
public final class DimenIds {
    public static final int DIMEN_A_U = 2131230744;
    public static final int DIMEN_B_U = 2131230745;
    public static final int DIMEN_C_U = 2131230746;
    public static final int DIMEN_D_U = 2131230747;
    public static final int DIMEN_E_U = 2131230748;
    public static final int DIMEN_F_U = 2131230749;
    public static final int DIMEN_G_U = 2131230750;
    public static final int DIMEN_H_U = 2131230751;
    public static final int DIMEN_I_U = 2131230752;
    public static final int DIMEN_J_U = 2131230753;
    public static final int DIMEN_K_U = 2131230754;
    public static final int DIMEN_L_U = 2131230755;
    public static final int DIMEN_M_U = 2131230756;
    public static final int DIMEN_N_U = 2131230760;
    public static final int DIMEN_O_U = 2131230761;
    public static final int DIMEN_P_U = 2131230757;
    public static final int DIMEN_A = 2131230720;
    public static final int DIMEN_B = 2131230721;
    public static final int DIMEN_C = 2131230722;
    public static final int DIMEN_D = 2131230723;
    public static final int DIMEN_E = 2131230724;
    public static final int DIMEN_F = 2131230725;
    public static final int DIMEN_G = 2131230726;
    public static final int DIMEN_H = 2131230727;
    public static final int DIMEN_I = 2131230728;
    public static final int DIMEN_J = 2131230729;
    public static final int DIMEN_K = 2131230730;
    public static final int DIMEN_L = 2131230731;
    public static final int DIMEN_M = 2131230732;
    public static final int DIMEN_N = 2131230733;
    public static final int DIMEN_O = 2131230734;
    public static final int DIMEN_P = 2131230735;
    public static final int DIMEN_Q = 2131230736;
    public static final int DIMEN_R = 2131230758;
    public static final int DIMEN_S = 2131230759;
    public static final int DIMEN_T = 2131230737;
    public static final int DIMEN_U = 2131230738;
    public static final int DIMEN_V = 2131230739;
    public static final int DIMEN_W = 2131230740;
    public static final int DIMEN_X = 2131230741;
    public static final int DIMEN_Y = 2131230742;
    public static final int DIMEN_Z = 2131230743;
}
