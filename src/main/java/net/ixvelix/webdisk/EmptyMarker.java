/*
 * Declares a final class with no members, usable only as a distinct type.
 */
package net.ixvelix.webdisk;

public final class EmptyMarker
{
}
