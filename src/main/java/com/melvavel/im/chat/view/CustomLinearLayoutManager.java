/*
 * Linear layout manager for the chat list with the same index-error handling and configurable
 * smooth-scroll speed as the grid variant. It also ignores scroll requests whose position falls
 * outside the adapter. The static scrollSpeed and useSuperScroll values are shared by every
 * instance.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.logan.Logger;

@SuppressWarnings("unused")
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public static float getScrollSpeed() {
        return scrollSpeed;
    }

    /**
     * Milliseconds per density-independent pixel for the custom scroller; raising it slows the
     * scroll.
     */
    public static float scrollSpeed = 1;
    /**
     * True hands smooth scrolling to the stock LinearLayoutManager and ignores scrollSpeed.
     */
    public static boolean useSuperScroll = false;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout errors of this one type are logged instead of propagating to the RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("ChatListAdapter：" + e.getMessage());
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        // Negative targets are dropped silently, so no scroller is started.
        if (position < 0) {
            return;
        }
        // Targets at or past the item count are also dropped. With no adapter attached, this upper
        // bound is skipped.
        if (recyclerView.getAdapter() != null && position >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        if (useSuperScroll) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Example: speed 2 at density 3.0 gives about 0.67 ms per pixel.
                    return getScrollSpeed() / displayMetrics.density;
                }

                @Override
                public PointF computeScrollVectorForPosition(int i) {
                    return CustomLinearLayoutManager.this.computeScrollVectorForPosition(i);
                }

            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

    }

}
