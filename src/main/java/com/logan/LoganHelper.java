package com.logan;

/**
 * Holds where the log files are uploaded; the connection config updates it.
 */
public final class LoganHelper {
    private static volatile String uploadUrl;

    public static void updateUploadUrl(String url) {
        uploadUrl = url;
        Logger.info("LoganHelper", "upload url: " + url);
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }
}
