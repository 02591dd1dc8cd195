package com.melvavel.jimsdk.language;

import java.util.Locale;

/** The app's language: 0 Chinese, 1 any other (English texts). */
public final class MultiLanguageUtil {
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    public int getLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1;
    }
}
