package com.melvavel.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;

/** The translations of a notice, one row per language: its content, or a wait while it is translated. */
public class GroupNoticeTranslateAdapter extends BaseQuickAdapter<TranslateModifyRvNoticeAdapter.ModifyVO, BaseViewHolder> {
    public GroupNoticeTranslateAdapter() {
        super(R.layout.item_group_notice_translate);
        // Taps on ll_edit and ll_content reach the child-click listener.
        addChildClickViewIds(R.id.ll_edit, R.id.ll_content);
    }

    @Override
    protected void convert(BaseViewHolder holder, TranslateModifyRvNoticeAdapter.ModifyVO item) {
        holder.setText(R.id.tv_language, item.getLanguageName());
        // The loading text shows until translated is true, even when content is already set;
        // errorCode is not read here.
        holder.setText(R.id.tv_content, item.translated ? item.getContent() : getContext().getString(R.string.http_loading));
    }
}
