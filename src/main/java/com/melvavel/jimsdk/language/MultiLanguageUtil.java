package com.melvavel.jimsdk.language;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The app's language setting. */
public class MultiLanguageUtil {
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    /** 0 follows the system, 1 and 2 are Chinese, anything else English. */
    public int getLanguage() {
        // Read afresh on every call, so a saved change takes effect at once. Gives 0 when it has
        // never been set.
        return Utils.getApp().getSharedPreferences("language", Context.MODE_PRIVATE).getInt("language", 0);
    }
}
