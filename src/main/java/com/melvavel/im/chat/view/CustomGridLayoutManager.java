/*
 * Grid layout manager for the chat views that logs and drops index errors during layout. Unless
 * the static useSuperScroll flag is set, it smooth-scrolls with its own LinearSmoothScroller whose
 * pace comes from the static scrollSpeed. Both statics are shared by every instance in the
 * process.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.logan.Logger;

public class CustomGridLayoutManager extends GridLayoutManager {
    /**
     * Milliseconds per density-independent pixel for the custom scroller, so larger values scroll
     * more slowly.
     */
    public static float scrollSpeed = 1;
    /**
     * When true, smooth scrolling falls back to the stock GridLayoutManager scroller and
     * scrollSpeed is ignored.
     */
    public static boolean useSuperScroll = false;

    public static float getScrollSpeed() {
        return scrollSpeed;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the layout pass is logged and not rethrown, so it
        // never reaches the RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("ChatListAdapter：" + e.getMessage());
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (useSuperScroll) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Example: scrollSpeed 1 on a density 2.0 screen gives 0.5 ms per pixel, so a
                    // 400 px scroll takes about 200 ms.
                    return getScrollSpeed() / displayMetrics.density;
                }

                @Override
                public PointF computeScrollVectorForPosition(int i) {
                    // Delegates to the outer manager so the scroller knows which direction the
                    // target lies in.
                    return CustomGridLayoutManager.this.computeScrollVectorForPosition(i);
                }

            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

}
