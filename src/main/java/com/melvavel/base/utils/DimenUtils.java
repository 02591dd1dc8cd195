/*
 * Converts dp to pixels through SizeUtils.
 */
package com.melvavel.base.utils;

import com.blankj.utilcode.util.SizeUtils;

public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
