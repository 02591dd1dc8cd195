package com.logan;

import android.util.Log;

/**
 * The app's log: each line goes to the Android log under its tag.
 */
public final class Logger {
    /**
     * Used by the one-argument methods. The two-argument methods log under the caller's tag
     * instead.
     */
    private static final String TAG = "Logan";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /** Warning line of the views. */
    public static void warn(String msg) {
        // Written to the Android log at warn level under the Logan tag.
        Log.w(TAG, msg);
    }
}
