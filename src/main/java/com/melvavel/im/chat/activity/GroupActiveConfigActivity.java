/*
 * Shows the user's group activity level and how points are earned, using the activity
 * configuration cached in SpManager. The score comes from the intent, and findLevelIndex picks the
 * matching level for the header. The actions list fills the tips for each action, and the full
 * level list goes to a RecyclerView. Nothing below the title is filled when no configuration is
 * cached.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupActiveConfigAdapter;
import com.melvavel.im.chat.databinding.ActivityGroupActiveConfigBinding;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.List;

public class GroupActiveConfigActivity extends BaseActivity<ActivityGroupActiveConfigBinding> {
    public static void startWithScore(Context context, long levelScore) {
        Intent intent = new Intent(context, GroupActiveConfigActivity.class);
        intent.putExtra("activityScore", levelScore);
        context.startActivity(intent);
    }

    /**
     * Returns the first index, in list order, whose required points are at or below the score, or
     * -1 for a null list or no match. With levels of 1000, 500 and 0 and a score of 600 it returns
     * 1, so a correct level needs the list to run from the highest threshold to the lowest.
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> list, long currentLevelScore) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIntegral() <= currentLevelScore) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.nsvContent);
        // A missing extra reads as 0 points.
        long activityScore = getIntent().getLongExtra("activityScore", 0L);
        GroupActiveConfigurationApi.Result result = SpManager.getInstance().getGroupActiveConfig();
        setTitle(getString(R.string.chat_my_group_active_level));
        if (result != null) {
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levelsDTOS = result.getLevels();
            //根据积分查询对应等级

            int levelIndex = findLevelIndex(levelsDTOS, activityScore);
            // Without a matching level, the name and score views keep the text they had.
            if (levelIndex >= 0) {
                String categoryName = levelsDTOS.get(levelIndex).getCategoryName();
                mBinding.tvLevelName.setText(categoryName);
                String score = StringUtils.getString(R.string.chat_my_group_active_level_score, activityScore);
                mBinding.tvLevelNumber.setText(score);
            }
            List<GroupActiveConfigurationApi.Result.ActionsDTO> actionsDTOS = result.getActions();
            for (GroupActiveConfigurationApi.Result.ActionsDTO actionsDTO : actionsDTOS) {
                String type = actionsDTO.getActionType();
                // Only two action types fill a tip; any other type is passed over.
                switch (type) {
                    case "sendMessage":
                        mBinding.tvGroupSpeakTips.setText(StringUtils.getString(R.string.chat_group_speak_remarks, actionsDTO.getIntegral() + ""));
                        break;
                    case "firstReadMessageOfDay":
                        mBinding.tvGroupOnlineTips.setText(StringUtils.getString(R.string.chat_group_online_remarks, actionsDTO.getIntegral() + ""));
                        break;
                }
            }
            mBinding.tvUpperLimit.setText(StringUtils.getString(R.string.chat_daily_limit_score, result.getDailyLimit() + ""));
            mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
            GroupActiveConfigAdapter activeConfigAdapter = new GroupActiveConfigAdapter(levelsDTOS);
            mBinding.rv.setAdapter(activeConfigAdapter);
            // Draws a divider between level rows, inset by 16 on each side.
            mBinding.rv.addItemDecoration(new XLinearBuilder(this)
                .setDrawable(ResourceUtils.getDrawable(R.drawable.shape_in_group_activie_line))
                .setLeftPadding(16)
                .setRightPadding(16)
                .build());
        }
    }

    @Override
    public void onEvent() {

    }
}
