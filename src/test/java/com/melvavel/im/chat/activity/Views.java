/*
 * Test helper that searches everything under an activity window's decor view for a shown TextView
 * by exact text, and reads the latest Robolectric toast.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** Finds what a screen (with its popups) shows. */
final class Views {
    private Views() {
    }

    /** The shown view whose text is the text, or null. */
    static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches depth-first in child order and returns the first match. A view that is not VISIBLE
     * cuts off its whole subtree, and spans are ignored because the text is compared as a plain
     * string.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
