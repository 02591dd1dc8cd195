// Stand-in for XPopup's XPopupUtils: the helpers the app calls.
package com.lxj.xpopup.util;

import android.content.Context;
import android.view.View;

public class XPopupUtils {
    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
