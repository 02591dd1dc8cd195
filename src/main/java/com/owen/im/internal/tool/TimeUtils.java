/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.owen.im.internal.tool;

/** The SDK's clock. */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
