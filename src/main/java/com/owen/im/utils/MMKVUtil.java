/*
 * Opens the app's MMKV store under one fixed ID on every call.
 */
package com.owen.im.utils;

import com.tencent.mmkv.MMKV;

/** The app's key-value store. */
public final class MMKVUtil {
    private MMKVUtil() {
    }

    public static MMKV getMmkv() {
        return MMKV.mmkvWithID("melvavel");
    }
}
