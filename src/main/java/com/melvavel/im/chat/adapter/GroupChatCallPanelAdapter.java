/*
 * Renders each CallMemberDTO as a circle-cropped avatar through the shared ImageLoader. The layout
 * given to the constructor must hold an iv_call_member image view.
 */
package com.melvavel.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.internal.model.message.call.CallMemberDTO;

/** The avatars of the people in a group call. */
public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {
    public GroupChatCallPanelAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Called for each bound row; default_avatar shows until the member's avatar image loads.
     */
    @Override
    protected void convert(BaseViewHolder holder, CallMemberDTO item) {
        ImageLoader.getInstance().load(item.getAvatar()).circle(true).placeholder(R.drawable.default_avatar)
                .into(holder.getView(R.id.iv_call_member));
    }
}
