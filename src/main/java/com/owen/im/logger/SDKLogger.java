package com.owen.im.logger;

import android.util.Log;

/**
 * The SDK's log: each line goes to the Android log under the SDK's tag.
 */
public final class SDKLogger {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** Verbose traffic lines, meant for test runs. */
    public static void logCustomOnlyTest(String tag, String msg) {
        // Logged at verbose level under the shared tag, with the given tag put in front of the
        // message.
        Log.v(TAG, tag + " " + msg);
    }
}
