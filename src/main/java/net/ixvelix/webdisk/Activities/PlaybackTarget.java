/*
 * Lists the three playback destinations a value can name: NONE, LOCAL and AIRPLAY.
 */
package net.ixvelix.webdisk.Activities;

enum PlaybackTarget {NONE, LOCAL, AIRPLAY}
