/*
 * Binds group members to admin rows, each with a display name and a round avatar, and handles the
 * row's remove button. The adapter deletes the row from its own list first and only then hands the
 * uid to the listener. Any server-side change is therefore left to the listener.
 */
package com.melvavel.im.chat.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.internal.connect.db.model.GroupMember;

/** Admin rows; "remove" takes the row away, then tells the listener the admin's uid. */
public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {
    public interface OnRemoveListener {
        void onRemove(String uid);
    }

    public AdminAdapter(Context context, int layoutResId, OnRemoveListener listener) {
        super(layoutResId);
        addChildClickViewIds(R.id.item_admin_remove);
        // The member is fetched before remove, because after removal that position holds a
        // different row.
        setOnItemChildClickListener((adapter, view, position) -> {
            GroupMember member = getItem(position);
            remove(member);
            listener.onRemove(member.getUserUid());
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMember item) {
        // The name is picked in order: remark first, then group nickname, then account nickname.
        // For example, an empty remark with a group nickname of "A" shows "A".
        String name = !TextUtils.isEmpty(item.getRemarks()) ? item.getRemarks()
                : !TextUtils.isEmpty(item.getNicknameInGroup()) ? item.getNicknameInGroup() : item.getUserNickname();
        holder.setText(R.id.item_admin_name, name);
        // The default avatar is used both while loading and when loading fails.
        ImageLoader.getInstance().load(item.getUserAvatar()).circle(true).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(holder.getView(R.id.item_admin_avatar));
    }
}
