/*
 * Binds each team member record to a row that shows only its nickname. The row's kick-out view is
 * registered so taps on it reach this adapter's child-click listener.
 */
package com.melvavel.im.team.adapter;

import androidx.annotation.NonNull;

import cn.melvavel.im.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.http.api.TeamMemberListApi;

/** A row a team member: nickname and the kick-out button. */
public class TeamMemberAdapter extends BaseQuickAdapter<TeamMemberListApi.TeamMemberListResult.RecordsBean, BaseViewHolder> {
    /**
     * layoutResId must contain both team_member_name_tv and team_member_kickout_tv, which convert
     * and the constructor look up.
     */
    public TeamMemberAdapter(int layoutResId) {
        super(layoutResId);
        addChildClickViewIds(R.id.team_member_kickout_tv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TeamMemberListApi.TeamMemberListResult.RecordsBean item) {
        holder.setText(R.id.team_member_name_tv, item.getNickname());
    }
}
