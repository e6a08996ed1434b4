/*
 * Each method passes its message through text() and then on to one android.util.Log level: debug,
 * d, log and logMessage go to Log.d; info goes to Log.i; warn goes to Log.w; error, e and logError
 * go to Log.e.
 */
package net.ixvelix.webdisk.utils;

import android.util.Log;

/**
 * Thin static wrappers on android.util.Log. A null message is logged as "null".
 */
public final class Log2 {

    private Log2() {
    }

    /**
     * The substitution means a null message reaches Log as the word "null".
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void logMessage(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, text(msg));
    }
}
