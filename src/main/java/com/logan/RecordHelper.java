package com.logan;

/**
 * Records notable events (connection steps, send failures) and the DSN that error reports go to
 * in the log.
 */
public final class RecordHelper {
    /**
     * Every record uses this single tag, and the caller's tag goes in front of the message.
     */
    private static final String TAG = "Record";
    private static final RecordHelper INSTANCE = new RecordHelper();

    public static RecordHelper getInstance() {
        return INSTANCE;
    }

    public static void updateDsn(String sentryDsn) {
        Logger.info(TAG, "dsn: " + sentryDsn);
    }

    public void record(String tag, String msg) {
        Logger.info(TAG, tag + ": " + msg);
    }

    public void recordError(String tag, String msg) {
        Logger.error(TAG, tag + ": " + msg);
    }

    public void recordSendFailure(String uid, Object message, String desc, Throwable th, String connectionState) {
        // message is printed through its toString(). A null th or message prints as "null".
        Logger.error(TAG, "send failed uid=" + uid + " desc=" + desc + " state=" + connectionState + " error=" + th + " message=" + message);
    }
}
