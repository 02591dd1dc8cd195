/*
 * Shows group activity level settings as rows of a level name and its integral value.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.im.chat.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GroupActiveConfigAdapter extends BaseQuickAdapter<GroupActiveConfigurationApi.Result.LevelsDTO, BaseViewHolder> {
    public GroupActiveConfigAdapter(@Nullable List<GroupActiveConfigurationApi.Result.LevelsDTO> data) {
        super(R.layout.item_group_active_config, data);

    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, GroupActiveConfigurationApi.Result.LevelsDTO item) {
        holder.setText(R.id.tv_level_name,item.getLevelName());
        // Appending "" turns the value into a String, so setText gets text whatever type
        // getIntegral returns.
        holder.setText(R.id.tv_level_integral,item.getIntegral()+"");
    }
}
