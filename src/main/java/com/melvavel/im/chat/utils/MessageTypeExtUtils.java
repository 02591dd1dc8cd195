/*
 * Picks the row holder class for a message list view type, so that each view type maps to exactly
 * one holder kind.
 */
package com.melvavel.im.chat.utils;

import android.view.ViewGroup;

import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.im.chat.viewholder.FileMessageHolder;
import com.melvavel.im.chat.viewholder.MediaMessageHolder;
import com.melvavel.im.chat.viewholder.TextMessageHolder;
import com.melvavel.im.chat.viewholder.TipMessageHolder;
import com.melvavel.im.chat.viewholder.VoiceMessageHolder;
import com.melvavel.jimsdk.jetim.utils.ViewTypeConvert;

/** The row holder for a message list view type. */
public final class MessageTypeExtUtils {
    /**
     * A private constructor means no instances are made; the class only carries the static method.
     */
    private MessageTypeExtUtils() {
    }

    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType) {
        // The view type is first turned back into a message type code, and several codes share one
        // holder. Any code not listed here, whatever the conversion yields, gets a
        // TipMessageHolder.
        switch (ViewTypeConvert.toMessageType(viewType)) {
            case 0:
            case 10:
            case 21:
            case 500:
                return new TextMessageHolder(parent);
            case 1:
            case 2:
            case 12:
                return new MediaMessageHolder(parent);
            case 4:
                return new VoiceMessageHolder(parent);
            case 5:
            case 6:
            case 16:
            case 18:
                return new FileMessageHolder(parent);
            default:
                return new TipMessageHolder(parent);
        }
    }
}
