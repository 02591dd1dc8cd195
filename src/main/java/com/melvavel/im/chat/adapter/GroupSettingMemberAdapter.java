/*
 * Shows group members as circle-cropped avatars with nicknames. The list passed in is the
 * adapter's data from the start.
 */
package com.melvavel.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

/** A group's members in a row: avatar and nickname. */
public class GroupSettingMemberAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {
    public GroupSettingMemberAdapter(List<GroupMember> members) {
        super(R.layout.item_group_setting_member, members);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupMember item) {
        holder.setText(R.id.tv_member_name, item.getUserNickname());
        // default_avatar shows until the image from getUserAvatar loads.
        ImageLoader.getInstance().load(item.getUserAvatar()).circle(true).placeholder(R.drawable.default_avatar)
                .into(holder.getView(R.id.iv_member_avatar));
    }
}
