/*
 * Holds two fixed resource identifiers, one for a dialog message and one for a dialog title, as
 * compile-time constants.
 */
package net.ixvelix.webdisk;

public final class ResourceIds {
	public static final int DIALOG_MESSAGE_RES = 0x7f050000;
	public static final int DIALOG_TITLE_RES = 0x7f050001;
}
