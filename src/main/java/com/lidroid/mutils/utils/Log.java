/*
 * Static wrappers for four levels of android.util.Log. Each level has a message-only form that
 * supplies the default tag, and every call is gated by one process-wide debug flag.
 */
package com.lidroid.mutils.utils;

/**
 * Debug log: writes to android.util.Log under the tag "MUtils" only while debug is on.
 */
public class Log {
    private static final String TAG = "MUtils";
    /**
     * Starts true, so messages are written until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf makes a null message show as the text "null", because android.util.Log
        // does not accept a null message.
        if (debug)
            android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug)
            android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug)
            android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debug)
            android.util.Log.v(tag, String.valueOf(msg));
    }
}
