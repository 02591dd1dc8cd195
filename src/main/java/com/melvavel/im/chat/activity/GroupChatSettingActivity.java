/*
 * Shows the group name from the launch extras and offers a single clear-history row. A tap asks
 * the message manager to clear this chat's messages. The outcome is then handled on the UI thread:
 * on success the screen returns its result and finishes, and on failure it stays open with no
 * message.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.owen.im.OIM;

/**
 * A group chat's settings in their plainest form: the group's name and one action, clearing the chat history,
 * which comes back as RESULT_OK with "isClearHistory".
 */
public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {
    /**
     * Returns the Intent rather than starting the screen, so the caller can launch it for a result
     * and receive isClearHistory.
     */
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar) {
        return new Intent(context, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_chat_manage_setting_title));
        mBinding.groupInfoLayout.groupSettingNameTv.setText(getIntent().getStringExtra("chatName"));
        ((TextView) mBinding.groupDeleteHistoryTv).setText(R.string.group_clear_history);
    }

    @Override
    public void onEvent() {
        click(mBinding.groupDeleteHistoryTv, v -> OIM.getInstance().getMessageManager()
                .clearMessages(getIntent().getStringExtra("chatId"), 0, success -> runOnUiThread(() -> {
                    // A failed clear leaves the screen open without any feedback.
                    if (!success) return;
                    setResult(RESULT_OK, new Intent().putExtra("isClearHistory", true));
                    finish();
                })));
    }
}
