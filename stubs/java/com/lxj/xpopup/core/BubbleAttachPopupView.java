// Stand-in for XPopup's BubbleAttachPopupView: content by the builder's atView on a bubble of the given colour.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class BubbleAttachPopupView extends AttachPopupView {
    private int bubbleBgColor;

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubbleBgColor = color;
        return this;
    }

    /** The bubble's arrow is not drawn here. */
    public BubbleAttachPopupView setArrowHeight(int height) {
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        getChildAt(0).setBackgroundColor(bubbleBgColor);
    }
}
