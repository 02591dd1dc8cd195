package com.melvavel.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.melvavel.base.R;

import java.util.Locale;

/** Search results with the keyword marked. */
public final class SearchTextLightHelper {
    private SearchTextLightHelper() {
    }

    /** The text with each match of keyword (ignoring case) in the primary colour; plain without a keyword. */
    public static CharSequence highlight(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return text;
        SpannableString spannable = new SpannableString(text);
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String lower = text.toLowerCase(Locale.ROOT), key = keyword.toLowerCase(Locale.ROOT);
        // Matches do not overlap, because the search resumes after each match: "aa" in "aaa" marks
        // only the first two letters.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            // Each match needs its own span object, since setting one span instance again would
            // move it rather than add it.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
