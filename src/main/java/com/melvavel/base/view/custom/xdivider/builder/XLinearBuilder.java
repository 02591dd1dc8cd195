package com.melvavel.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Builds a divider drawn under each row but the last of a vertical list, inset left and right (dp). */
public class XLinearBuilder {
    private final float density;
    private Drawable drawable;
    private int leftPadding;
    private int rightPadding;

    public XLinearBuilder(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public XLinearBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public XLinearBuilder setLeftPadding(int dp) {
        leftPadding = Math.round(dp * density);
        return this;
    }

    public XLinearBuilder setRightPadding(int dp) {
        rightPadding = Math.round(dp * density);
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        Drawable divider = drawable;
        int left = leftPadding, right = rightPadding;
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) outRect.bottom = divider.getIntrinsicHeight();
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View child = parent.getChildAt(i);
                    divider.setBounds(parent.getPaddingLeft() + left, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - right,
                            child.getBottom() + divider.getIntrinsicHeight());
                    divider.draw(c);
                }
            }
        };
    }
}
