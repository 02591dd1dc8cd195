/*
 * Adds a divider after list items: getItemOffsets reserves room the size of the drawable's
 * intrinsic width or height, and onDraw paints the drawable into that room beside each visible
 * child. Both use hasDivider to skip the last item unless drawLast is set.
 */
package com.melvavel.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Draws the drawable after each item of a list laid out in orientation; after the last too when drawLast. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final boolean drawLast;

    public RecycleViewDivider(Context context, int orientation, int drawableRes, boolean drawLast) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.drawLast = drawLast;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // Example with 5 items and drawLast false: positions 0 to 3 pass since each is below 4,
        // position 4 fails. The adapter is only consulted when drawLast is false.
        return drawLast || parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) return;
        // Any orientation other than HORIZONTAL is treated as vertical, with the divider below the
        // item.
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.right = divider.getIntrinsicWidth();
        else outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            } else {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }
}
