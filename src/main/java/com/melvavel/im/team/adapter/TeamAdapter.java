package com.melvavel.im.team.adapter;

import androidx.annotation.NonNull;

import cn.melvavel.im.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.http.api.TeamListApi;

/** A row a team: name, a "top" mark when set on top, invite code and its copy button. */
public class TeamAdapter extends BaseQuickAdapter<TeamListApi.TeamListResult.RecordsBean, BaseViewHolder> {
    /** The layout runs right to left: the "top" mark takes the mirrored background. */
    private final boolean isRtl;

    public TeamAdapter(int layoutResId, boolean isRtl) {
        super(layoutResId);
        this.isRtl = isRtl;
        // Registering the copy icon routes its taps to the adapter's child-click listener, which
        // does the copying.
        addChildClickViewIds(R.id.item_team_invite_copy_iv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamListApi.TeamListResult.RecordsBean item) {
        // The top mark shows only when isTop is exactly 1. The background is set on every bind so
        // a recycled row never keeps the other direction's drawable.
        holder.setText(R.id.item_team_name_tv, item.getTeamName())
                .setText(R.id.item_team_invite_code_tv, item.getInviteCode())
                .setGone(R.id.item_team_top_tv, item.getIsTop() != 1)
                .setBackgroundResource(R.id.item_team_top_tv, isRtl ? R.drawable.bg_team_details_top_rtl : R.drawable.bg_team_details_top);
    }
}
