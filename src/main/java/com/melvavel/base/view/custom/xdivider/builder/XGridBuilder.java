/*
 * Builds an item decoration that adds a bottom gap to every grid item, including those in the last
 * row, and no horizontal gap.
 */
package com.melvavel.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the spacing of a grid: hLineSpacing dp below each row.
 */
public class XGridBuilder {
    private final Context context;
    private float hLineSpacing;

    public XGridBuilder(Context context) {
        this.context = context;
    }

    public XGridBuilder setHLineSpacing(float hLineSpacing) {
        this.hLineSpacing = hLineSpacing;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // The dp value becomes pixels once, at build time; for example 10 dp at density 2.75 gives
        // 27.5, rounded to 28. Later setHLineSpacing calls do not change a decoration already
        // built.
        int spacing = Math.round(hLineSpacing * context.getResources().getDisplayMetrics().density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        };
    }
}
