package com.melvavel.im.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Message times as the chat screens write them. */
public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    /**
     * A new SimpleDateFormat on each call, because instances are not thread-safe to share.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** A duration as H:MM:SS (or M:SS under an hour). */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
