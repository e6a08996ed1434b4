/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.ixvelix.webdisk.utils.b;

class Reserved3 {

}
