/*
 * TextView that draws a stroke behind its text. onDraw paints the text layout once in stroke style
 * with the stroke colour. It then restores the paint and lets the normal draw fill the glyphs on
 * top. The colour and width come from XML attributes or from the setters, which trigger a redraw.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.melvavel.im.chat.R;

/**
 * Description: 带描边的 TextView
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * Order matters: index 0 is read as the colour and index 1 as the width.
     */
    public static final int[] strokeAttrs = new int[]{
            R.attr.strokeTextColor, R.attr.strokeTextWidth
    };
    @ColorInt
    public int strokeColor = 0x00000000; //默认描边颜色，透明
    /**
     * Used directly as the paint's stroke width in pixels.
     */
    public int strokeWidth = 3; //默认描边宽度

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing 0 as defStyleRes means defaults come only from the theme style and the fallbacks
        // below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, strokeAttrs, defStyleAttr, 0);
        strokeColor = typedArray.getColor(0, 0x00000000);
        // Read with getInt, so the attribute is a plain integer rather than a dimension.
        strokeWidth = typedArray.getInt(1, 3);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layout's own paint is mutated, so its colour and style are saved to be put back
        // after the stroke pass.
        Paint paint = getLayout().getPaint();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke pass comes first so that the later fill draws over the inner half of the
        // stroke.
        getLayout().draw(canvas);

        paint.setColor(oldColor);
        // The stroke width is set to 0 rather than to a saved value before the normal fill draw.
        paint.setStrokeWidth(0);
        paint.setStyle(oldStyle);
        super.onDraw(canvas);
    }

    /**
     * 设置描边颜色
     *
     * @param strokeColor
     */
    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        // Requests a redraw so the new stroke appears without further layout.
        invalidate();
    }

    /**
     * 设置描边宽度
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

}
