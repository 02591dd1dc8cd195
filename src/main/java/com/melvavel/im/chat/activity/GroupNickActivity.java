/*
 * Edits either the group's name or the current user's nickname inside the group, chosen by the
 * isChangeGroupName extra. The original text arrives as the content extra, fills the input, and a
 * counter shows its length next to 30. Saving sends the text to the matching API. On success the
 * local OIM group record is updated and the text is returned to the caller under content with
 * RESULT_OK before the screen closes. In name mode the save button shows only for non-empty text
 * that differs from the original; in nickname mode typed apostrophes are removed.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupNameModifyApi;
import com.melvavel.im.chat.api.GroupNickNameModifyApi;
import com.melvavel.im.chat.databinding.ActivityGroupNickBinding;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.owen.im.OIM;

public class GroupNickActivity extends BaseActivity<ActivityGroupNickBinding> {

    public String chatId;
    /**
     * Original text from the intent, never overwritten here, so name mode can compare each edit
     * against it.
     */
    public String content;
    /**
     * True renames the group and false sets the user's own nickname in it; a missing extra means
     * false.
     */
    public boolean changeGroupName = false;

    /**
     * Uses request code 102, the code GroupInfoActivity's onActivityResult checks.
     */
    public static void start(Activity activity, String chatId, String content, boolean changeGroupName) {
        Intent intent = new Intent(activity, GroupNickActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("content", content);
        intent.putExtra("isChangeGroupName", changeGroupName);
        activity.startActivityForResult(intent, 102);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        String content = mBinding.nicknameInput.getText().toString();
        // An empty input is replaced by the signed-in user's account nickname before submitting.
        // In name mode the button is hidden while the input is empty.
        if (TextUtils.isEmpty(content)) {
            content = JIMSdk.getInstance().getSession().getUser().getNickName();
        }
        submit(content);
    }

    /**
     * Does nothing for empty text. Each branch shows the dialog and sends the token, group id and
     * text. On success it updates the local OIM record and returns the text to the caller; on
     * failure it only closes the dialog and stays on screen.
     */
    public final void submit(final String content) {
        if (!TextUtils.isEmpty(content)) {
            showLoadingDialog("");
            if (changeGroupName) {
                GroupNameModifyApi groupNameModifyApi = new GroupNameModifyApi().token(JIMSdk.getInstance().getSession().getToken())
                        .groupId(chatId)
                        .groupName(content);
                //接口修改群名称
                HttpEngine.request(this, groupNameModifyApi,
                        new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                                hideDialog();
                            }

                            @Override
                            public void onSucceed(HttpData<Boolean> data) {
                                OIM.getInstance().getGroupManager().updateGroupName(chatId, content);
                                hideDialog();
                                ToastUtil.show(getResources().getString(R.string.save_success));
                                Intent intent = new Intent();
                                // GroupInfoActivity reads this extra to show the new name without
                                // waiting for a reload.
                                intent.putExtra("content", content);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
            } else {
                GroupNickNameModifyApi groupNicknameModifyApi = new GroupNickNameModifyApi().token(JIMSdk.getInstance().getSession().getToken())
                        .groupId(chatId)
                        .nickName(content);
                //接口修改群昵称
                HttpEngine.request(this, groupNicknameModifyApi,
                        new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                                hideDialog();
                            }

                            @Override
                            public void onSucceed(HttpData<Boolean> data) {
                                OIM.getInstance().getGroupManager().updateMyGroupNickname(chatId, content);
                                hideDialog();
                                ToastUtil.show(getResources().getString(R.string.save_success));
                                //代表设置了群昵称
                                Intent intent = new Intent();
                                // Same result shape as the name branch, read by the caller under
                                // content.
                                intent.putExtra("content", content);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        content = getIntent().getStringExtra("content");
        changeGroupName = getIntent().getBooleanExtra("isChangeGroupName", false);
        // The save button is set up for both modes, but in name mode it starts hidden until the
        // watcher sees a real change.
        showRightTv(true);
        mTvRightSubTitle.setBackgroundResource(R.drawable.selector_title_right_btn);
        mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff_ffffff));
        setRightTvText(getString(R.string.menu_save));
        setRightTvTextSize(14);
        mTvRightSubTitle.setEnabled(true);
        if (changeGroupName) {
            setTitle(getString(R.string.group_change_name));
            mBinding.noticeTitle.setText(getString(R.string.group_name_tips));
            mTvRightSubTitle.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.group_nick_title));
        }
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClicked);
        click(mTvRightSubTitle, this::onSaveClicked);

        // The input is filled before the watcher is added, so this setText doesn't reach the
        // watcher and the counter is set here. For example, an original of 5 characters shows the
        // counter with 5 and 30.
        if (!TextUtils.isEmpty(content) && content.length() > 0) {
            mBinding.nicknameInput.setText(content);
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, "" + content.length(),
                    "30"));
        } else {
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, "0", "30"));
        }

        mBinding.nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local content shadows the field; the original text is reached through
                // GroupNickActivity.this.
                String content = s.toString();
                int length = content.length();
                if (changeGroupName) {
                    // For example, with the original Team, editing the text back to Team hides the
                    // button again, and clearing the input also hides it.
                    if (length > 0 && !TextUtils.equals(GroupNickActivity.this.content, content)) {
                        mTvRightSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        mTvRightSubTitle.setVisibility(View.GONE);
                    }
                } else {
                    // Only the newly inserted range is checked. For example, with ab in the box,
                    // typing an apostrophe at index 1 gives start 1 and count 1, so msg is that
                    // apostrophe; the text is set back to ab and the cursor is moved to index 2.
                    String msg = s.subSequence(start, start + count).toString();
                    if (!TextUtils.isEmpty(msg) && msg.contains("'")) {
                        content = s.toString().replaceAll("'", "");
                        mBinding.nicknameInput.setText(content);
                        mBinding.nicknameInput.setSelection(mBinding.nicknameInput.getText().length());
                        // The re-entrant call has counted the cleaned text.
                        return;
                    }
                }
                // The count is taken from the current text after each change; 30 is only shown in
                // the counter, and nothing in this watcher limits the input to it.
                mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, "" + length, "30"));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
