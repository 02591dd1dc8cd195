/*
 * Lists the emoji panel's grid with two kinds of item: type 1 shows an emoji image from a drawable
 * resource, and type 2 shows a section title.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.EmojiBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class EmojiAdapter extends BaseMultiItemQuickAdapter<EmojiBean, BaseViewHolder> {
    public EmojiAdapter(List<EmojiBean> list) {
        super(list);
        addItemType(1, R.layout.item_emoji);
        addItemType(2, R.layout.item_emoji_title);
    }

    @Override
    public EmojiBean getItem(int position) {
        // Positions outside the data return null instead of throwing, and convert skips a null
        // item.
        if (position >= getData().size() || position < 0) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, EmojiBean bean) {
        if (bean == null) {
            return;
        }
        switch (bean.getItemType()) {
            case 1:
                ImageView imageView = holder.findView(R.id.emoji_iv);
                // resId is used directly as a drawable resource id.
                imageView.setImageResource(bean.resId);
                break;
            case 2:
                TextView textView = holder.findView(R.id.tv_title);
                textView.setText(bean.title);
                break;
        }
    }

}
