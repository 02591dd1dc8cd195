/*
 * Input filter that covers each occurrence of the table's emoji characters in an insertion with an
 * ImageSpan of the matching drawable. The characters stay in the text under the image.
 */
package com.melvavel.im.chat.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.melvavel.im.chat.R;

/** Shows each emoji of the app's table in the text as its image, sizeDp square. */
public class EmojiInputFilter implements InputFilter {
    public static String[] emojiTexts = {"\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE05", "\uD83D\uDE0B",
            "\uD83D\uDE31", "\uD83D\uDE0F", "\uD83D\uDE2D"};
    /**
     * Parallel to emojiTexts: the drawable at index i stands for the text at index i, so both
     * arrays need the same length and order.
     */
    public static int[] emojiResIds = {R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile,
            R.drawable.e_07_yum, R.drawable.e_12_scream, R.drawable.e_14_smirk, R.drawable.e_23_sob};

    private final Context context;
    private final int sizePx;

    public EmojiInputFilter(Context context, int sizeDp) {
        this.context = context;
        // Converts dp to px, rounded to the nearest pixel: 18 dp at density 2.75 gives 49.5 + 0.5,
        // which is 50 px.
        this.sizePx = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        SpannableStringBuilder out = null;
        for (int i = 0; i < emojiTexts.length; i++) {
            String emoji = emojiTexts[i];
            for (int at = text.indexOf(emoji); at >= 0; at = text.indexOf(emoji, at + emoji.length())) {
                // The builder copies only start..end, so offsets found in text line up with it. It
                // is created only on the first match.
                if (out == null) out = new SpannableStringBuilder(source, start, end);
                Drawable drawable = context.getResources().getDrawable(emojiResIds[i], null).mutate();
                drawable.setBounds(0, 0, sizePx, sizePx);
                out.setSpan(new ImageSpan(drawable), at, at + emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Returning null when nothing matched tells the framework to accept the insertion
        // unchanged.
        return out;
    }
}
