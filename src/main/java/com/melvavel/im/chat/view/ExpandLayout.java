/*
 * Vertical panel with a header view above a content view, both inflated from fixed layouts. The
 * content starts hidden, and each header tap flips it and tells the listener the new state. hide
 * folds the content from outside and notifies only when asked.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavel.im.chat.R;

/** A panel of a header and a content below it; a tap on the header shows or hides the content. */
public class ExpandLayout extends LinearLayout {
    public interface StatusChangeListener {
        void onStatusChanged(boolean isExpand);
    }

    private final View headerLayout;
    private final View contentLayout;
    private StatusChangeListener statusChangeListener;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The views are inflated with attachToRoot false and then added, so the header is the
        // first child and sits above the content.
        headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_call_panel_header, this, false);
        contentLayout = LayoutInflater.from(context).inflate(R.layout.layout_call_panel_content, this, false);
        addView(headerLayout);
        addView(contentLayout);
        contentLayout.setVisibility(GONE);
        headerLayout.setOnClickListener(v -> setExpand(contentLayout.getVisibility() != VISIBLE));
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    /** Folds the content away (notify: tell the listener). */
    public void hide(boolean notify) {
        contentLayout.setVisibility(GONE);
        if (notify && statusChangeListener != null) statusChangeListener.onStatusChanged(false);
    }

    /**
     * Sets the visibility and notifies every time, even if the content already had that
     * visibility.
     */
    private void setExpand(boolean isExpand) {
        contentLayout.setVisibility(isExpand ? VISIBLE : GONE);
        if (statusChangeListener != null) statusChangeListener.onStatusChanged(isExpand);
    }
}
