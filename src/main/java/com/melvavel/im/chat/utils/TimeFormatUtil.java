package com.melvavel.im.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Message times as the chat screens write them. */
public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
