/*
 * LinearLayout for the emoji panel. It holds a height value that callers set through setHeight and
 * can read back from the public field.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 表情面板布局，记录设定的高度
 */
public class EmojiPateLayout extends LinearLayout {
    /**
     * Stored only. No measuring or layout code here reads it.
     */
    public int height;
    public EmojiPateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPateLayout(Context context) {
        super(context);
    }

    public EmojiPateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
