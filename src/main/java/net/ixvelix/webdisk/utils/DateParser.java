package net.ixvelix.webdisk.utils;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateParser {

    /** True when both dates fall in the same second (milliseconds are ignored). */
    public static boolean isSameSecond(Date a, Date b) {
        return a.getTime() / 1000 == b.getTime() / 1000;
    }
}
