/*
 * Styles a clickable text range with a fixed colour and no underline, leaving each subclass to
 * supply onClick.
 */
package com.melvavel.base.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/** A clickable span in a colour, without underline. */
public abstract class ClickSpan extends ClickableSpan {
    private final int color;

    /**
     * The colour resource is resolved once here, so later theme or resource changes do not reach
     * an existing span.
     */
    public ClickSpan(Context context, int colorRes) {
        this.color = ContextCompat.getColor(context, colorRes);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
