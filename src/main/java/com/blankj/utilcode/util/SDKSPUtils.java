package com.blankj.utilcode.util;

/** The SDK's own preferences entry point (an in-house class in utilcode's package): it writes through SPUtils. */
public final class SDKSPUtils {
    /**
     * Keeps no state of its own. Every call goes to SPUtils.getInstance(), so its values share a
     * store with every other caller of SPUtils.getInstance().
     */
    private static final SDKSPUtils INSTANCE = new SDKSPUtils();

    private SDKSPUtils() {
    }

    public static SDKSPUtils getInstance() {
        return INSTANCE;
    }

    public void put(String key, int value) {
        SPUtils.getInstance().put(key, value);
    }

    public void put(String key, long value) {
        SPUtils.getInstance().put(key, value);
    }

    public void put(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }

    public String getString(String key) {
        return SPUtils.getInstance().getString(key);
    }
}
