package com.melvavel.im.chat.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** The soft keyboard's state, read from the window. */
public class KeyBoardUtils {
    /** Whether the visible frame leaves over a fifth of the window at the bottom, i.e. the keyboard is up. */
    public static boolean isSoftInputShown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Integer fifth of the window. For example, a 2000 px window with the frame ending at 1200
        // hides 800 > 400, so the keyboard counts as shown; a 100 px navigation bar alone stays
        // under 400, so it does not.
        return decor.getHeight() - frame.bottom > decor.getHeight() / 5;
    }
}
