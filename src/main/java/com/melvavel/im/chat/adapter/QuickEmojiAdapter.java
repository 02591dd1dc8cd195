/*
 * Shows each EmojiBean as its drawable resource. The list is given at construction, and item_emoji
 * must hold emoji_iv.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.EmojiBean;

import java.util.List;

/** The row of quick emojis over the chat input. */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {
    public QuickEmojiAdapter(List<EmojiBean> data) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        // resId must be a drawable id; it is set directly, with no loading step.
        holder.setImageResource(R.id.emoji_iv, item.resId);
    }
}
