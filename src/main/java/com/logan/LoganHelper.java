package com.logan;

/**
 * Where the log files are uploaded; the connection config updates it.
 */
public final class LoganHelper {
    public static void updateUploadUrl(String url) {
        // Here the new url is only written to the log at info level.
        Logger.info("LoganHelper", "upload url: " + url);
    }

    private static final LoganHelper INSTANCE = new LoganHelper();

    public static LoganHelper getInstance() {
        return INSTANCE;
    }

    /** A line of the uploaded log. */
    public void log(String tag, String msg) {
        // Written to the Android log at info level.
        Logger.info(tag, msg);
    }
}
