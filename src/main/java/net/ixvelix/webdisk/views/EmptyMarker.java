/*
 * Declares an empty package-private class with no members at all.
 */
package net.ixvelix.webdisk.views;

class EmptyMarker {}
