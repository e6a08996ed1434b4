/*
 * Holds one permission name as a compile-time string constant, so code can refer to that
 * permission by name.
 */
package net.ixvelix.webdisk;

public final class PermissionNames {
    public static final String PERMISSION_MAPS_RECEIVE = "net.ixvelix.webdisk.permission.MAPS_RECEIVE";
}
