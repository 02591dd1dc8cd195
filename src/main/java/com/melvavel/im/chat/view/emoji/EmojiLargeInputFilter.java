package com.melvavel.im.chat.view.emoji;

import android.content.Context;
import android.text.Spanned;

/**
 * An EmojiInputFilter for the input: an insertion is cut to the room left under maxLength, never
 * in the middle of a surrogate pair.
 */
public class EmojiLargeInputFilter extends EmojiInputFilter {
    private final int maxLength;

    public EmojiLargeInputFilter(Context context, int sizeDp, int maxLength) {
        super(context, sizeDp);
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room is maxLength minus what dest keeps after losing dstart..dend. With maxLength 10, a
        // dest of 8 and 2 chars replaced, room is 4, so a 6-char insertion is cut to 4.
        int room = maxLength - (dest.length() - (dend - dstart));
        if (room < end - start) {
            if (room <= 0) {
                return "";
            }
            end = start + room;
            // Drops a trailing high surrogate so a pair is never split; with room 1 this can leave
            // nothing.
            if (Character.isHighSurrogate(source.charAt(end - 1))) {
                end--;
            }
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            // Super returns null when it found no emoji, and null would keep the whole uncut
            // source, so the cut part is returned instead.
            return filtered == null ? source.subSequence(start, end) : filtered;
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
