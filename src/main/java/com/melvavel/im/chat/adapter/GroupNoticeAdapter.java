/*
 * Binds group notices to rows. The viewer's role and the layout direction are read once, at
 * construction, and decide which controls every row shows; per row, only the notice's own content
 * and pin state change.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.TranslateLanguageHelper;
import com.owen.im.internal.connect.db.model.GroupEntity;

/** Notice rows; owners (2) and admins (1) also get edit and delete. */
public class GroupNoticeAdapter extends BaseQuickAdapter<GroupEntity.GroupNoticeDTO, BaseViewHolder> {
    private final boolean canManage;
    private final boolean isRtl;

    public GroupNoticeAdapter(int layoutResId, int groupRole, boolean isRtl) {
        super(layoutResId);
        // Only roles 1 and 2 pass. For example, role 0 gives false, so every row hides edit and
        // delete; a role change needs a new adapter.
        this.canManage = groupRole == 1 || groupRole == 2;
        this.isRtl = isRtl;
        // Hidden views are GONE, so their registered child clicks cannot fire.
        addChildClickViewIds(R.id.item_group_notice_content, R.id.item_group_notice_edit_iv, R.id.item_group_notice_delete_iv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupEntity.GroupNoticeDTO item) {
        holder.setText(R.id.item_group_notice_content, TranslateLanguageHelper.getNoticeContent(item));
        // The pin badge shows only when topStatus is exactly 1; any other value hides it.
        holder.setGone(R.id.item_group_notice_top, item.getTopStatus() != 1);
        holder.setBackgroundResource(R.id.item_group_notice_top,
                isRtl ? R.drawable.shape_group_notice_top_radius_14_rtl : R.drawable.shape_group_notice_top_radius_14);
        holder.setGone(R.id.item_group_notice_edit_iv, !canManage);
        holder.setGone(R.id.item_group_notice_delete_iv, !canManage);
    }
}
