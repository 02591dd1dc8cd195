package com.melvavel.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

public final class IntentUtil {
    private IntentUtil() {
    }

    /** An Intent for the app's activity of that class name. */
    public static Intent createIntent(String className) {
        // Resolved against the app's own package. The activity must be declared in its manifest to
        // start.
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
