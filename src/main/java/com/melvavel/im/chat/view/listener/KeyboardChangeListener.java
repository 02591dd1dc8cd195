package com.melvavel.im.chat.view.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the content view's layout for the soft keyboard: the part of the window the visible
 * frame leaves at the bottom (less the listener's offset) is the keyboard when it is over a fifth
 * of the window.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean isShow;

    public interface KeyBoardListener {
        int getBottomOffset();

        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        // Registered at once; release must be called to remove it from the observer.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardChangeListener setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Example: decor 2000 px, visible bottom 1200 px and offset 0 give 800 px, over the 400 px
        // threshold, so the keyboard counts as shown and 800 is reported.
        int height = decor.getHeight() - frame.bottom - (keyBoardListener == null ? 0 : keyBoardListener.getBottomOffset());
        boolean show = height > decor.getHeight() / 5;
        // Notifies only when the state flips. isShow is updated even with no listener, so one set
        // later hears nothing until the next flip.
        if (show != isShow && keyBoardListener != null) {
            keyBoardListener.onKeyboardChange(show, show ? height : 0);
        }
        isShow = show;
    }

    public void release() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
