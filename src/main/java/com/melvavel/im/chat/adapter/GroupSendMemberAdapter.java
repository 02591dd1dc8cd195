package com.melvavel.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.ContactSelectVO;

/** The friends and groups of a broadcast (type 0), or those it failed to reach (type 1). */
public class GroupSendMemberAdapter extends BaseQuickAdapter<ContactSelectVO, BaseViewHolder> {
    /**
     * The layout passed in must contain tv_text.
     */
    public GroupSendMemberAdapter(int layoutResId, int type) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactSelectVO item) {
        // Only the name is shown, for friends and groups alike.
        holder.setText(R.id.tv_text, item.getName());
    }
}
