/*
 * Swipe results: LR and RL are horizontal, TB and BT are vertical, and None means no swipe.
 */
package net.ixvelix.webdisk.utils;

public enum SwipeDirection {
    LR, RL, TB, BT, None
}
