package com.logan;

/**
 * Where the log files are uploaded; the connection config updates it.
 */
public final class LoganHelper {
    public static void updateUploadUrl(String url) {
        Logger.info("LoganHelper", "upload url: " + url);
    }
}
