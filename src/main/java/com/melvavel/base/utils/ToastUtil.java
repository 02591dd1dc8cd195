/*
 * Shows short toasts with the application context.
 */
package com.melvavel.base.utils;

import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/** Short toasts, shown on the main thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(String text) {
        // Posting to the UI thread lets callers on any thread show a toast.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }

    /**
     * The string resource is resolved on the calling thread, before the toast is posted.
     */
    public static void show(int resId) {
        show(Utils.getApp().getString(resId));
    }
}
