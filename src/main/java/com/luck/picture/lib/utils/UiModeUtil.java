package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

/** The app's own helper beside PictureSelector's utilities: whether the night theme is in force. */
public final class UiModeUtil {
    private UiModeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        // Masks out the night bits, so other uiMode flags such as the UI type do not affect the
        // test.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
