/*
 * Collects divider options through chained setters and turns them into an item decoration in
 * build(). A drawable, when set, replaces the colour, and its intrinsic height replaces the
 * spacing; all sizes are converted from dp to pixels once, at build time, so setters called
 * afterwards do not affect a decoration already built.
 */
package com.melvavel.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the divider of a vertical list: below each item, a line of spacing dp in color (or the
 * drawable, its own height), inset by the left and right padding (dp).
 */
public class XLinearBuilder {
    private final Context context;
    private float spacing;
    private int color;
    private boolean showLastLine = true;
    private Drawable drawable;
    private int leftPadding;
    private int rightPadding;

    public XLinearBuilder(Context context) {
        this.context = context;
    }

    public XLinearBuilder setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** Whether the last item has the spacing after it too. */
    public XLinearBuilder setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
        return this;
    }

    public XLinearBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public XLinearBuilder setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        return this;
    }

    public XLinearBuilder setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        float density = context.getResources().getDisplayMetrics().density;
        Drawable divider = drawable != null ? drawable : new ColorDrawable(color);
        // Example: spacing 0.5 dp at density 3 gives 1.5, rounded to 2 px; at density 2 it is 1
        // px.
        int height = drawable != null ? drawable.getIntrinsicHeight() : Math.round(spacing * density);
        // The paddings are dp too; 16 dp at density 2 insets the line by 32 px on that side.
        int left = Math.round(leftPadding * density), right = Math.round(rightPadding * density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Without showLastLine only the last adapter position gets no offset, with the
                // last position taken from state.getItemCount().
                outRect.bottom = showLastLine || parent.getChildAdapterPosition(view) < state.getItemCount() - 1 ? height : 0;
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // The line is drawn below every visible child, inset by the converted left and
                    // right paddings.
                    divider.setBounds(child.getLeft() + left, child.getBottom(), child.getRight() - right, child.getBottom() + height);
                    divider.draw(canvas);
                }
            }
        };
    }
}
