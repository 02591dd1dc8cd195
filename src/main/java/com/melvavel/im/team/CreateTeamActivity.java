/*
 * Creates a team from a name, an invite code and a pin-to-top switch. Text watchers on both fields
 * keep the save button enabled only while both are non-empty, and the code can be typed or filled
 * from a server-generated random code. Saving checks the code length and posts the create request.
 * On success the screen finishes with RESULT_OK for the caller that launched it through its
 * ActivityResultLauncher, while one specific server error code shows the tip under the code field
 * instead.
 */
package com.melvavel.im.team;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import cn.melvavel.im.R;
import cn.melvavel.im.databinding.ActivityCreateTeamBinding;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.TeamCreateApi;
import com.melvavel.base.http.api.TeamInviteCodeRandomApi;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.luck.picture.lib.utils.UiModeUtil;

public class CreateTeamActivity extends BaseActivity<ActivityCreateTeamBinding> {

    /**
     * The result reaches the caller only through the launcher passed in here.
     */
    public static void start(Context context, ActivityResultLauncher<Intent> resultLauncher) {
        Intent intent = new Intent(context, CreateTeamActivity.class);
        resultLauncher.launch(intent);
    }

    @Override
    public void initView() {
        //团队名称是否为空
        mBinding.createTeamNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including a programmatic setText, so clearing the name
                // disables save at once.
                updateSaveButton();
            }
        });

        // Editing the code re-evaluates the save button and hides the "code taken" tip
        mBinding.createTeamCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
                setCodeTipsVisible(false);
            }
        });
    }

    @Override
    public void onEvent() {
        click(mBinding.ivLeftBack, this::onBackClick);
        click(mBinding.createTeamRandomTv, this::onRandomCodeClick);
        click(mBinding.btSave, this::onSaveClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRandomCodeClick(View view) {
        fetchRandomInviteCode();
    }

    private void onSaveClick(View view) {
        String code = mBinding.createTeamCodeEdt.getText().toString();
        // The code must have at least 4 characters: "abc" shows the length toast and stops, while
        // "abcd" goes on to createTeam. The name is not checked again here and relies on the save
        // button state.
        if(TextUtils.isEmpty(code) || code.length() < 4){
            ToastUtil.show(R.string.team_create_code_length);
            return;
        }
        createTeam(mBinding.createTeamNameEdt.getText().toString(), code);
    }
    private void updateSaveButton() {
        // Enabled only when both fields hold text; e.g. the name "Sales" with an empty code leaves
        // the button disabled.
        boolean enable = !TextUtils.isEmpty(mBinding.createTeamNameEdt.getText())
                && !TextUtils.isEmpty(mBinding.createTeamCodeEdt.getText());
        mBinding.btSave.setEnabled(enable);
    }

    public final void setCodeTipsVisible(boolean visible) {
        if (visible) {
            mBinding.createTeamCodeTipsTv.setVisibility(View.VISIBLE);
        } else {
            mBinding.createTeamCodeTipsTv.setVisibility(View.GONE);
        }
    }

    public final void createTeam(String teamName, String teamCode) {
        // The loading dialog is closed in both the success and the failure callback.
        showLoadingDialog("");
        // The pin switch is sent as 1 when checked and 0 otherwise.
        HttpEngine.request(CreateTeamActivity.this, new TeamCreateApi()
                .setIsTop(mBinding.createTeamTopSwitch.isChecked() ? 1 : 0)
                .setTeamName(teamName)
                .setInviteCode(teamCode),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        hideDialog();
                        Intent intent = new Intent();
                        // Sets RESULT_OK with an empty intent before finish so that the launching
                        // screen receives it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        if (e instanceof ResultException) {
                            // A ResultException with code 42016 shows the tip under the code field
                            // and skips the default failure handling. Any other ResultException,
                            // and every other exception type, goes to the parent's onFail.
                            if(((ResultException) e).getHttpData().getCode() == 42016){
                                setCodeTipsVisible(true);
                            }else{
                                super.onFail(e);
                            }
                        }else{
                            super.onFail(e);
                        }
                    }
                });
    }

    public final void fetchRandomInviteCode() {
        showLoadingDialog("");
        HttpEngine.request(CreateTeamActivity.this, new TeamInviteCodeRandomApi(),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        hideDialog();
                        // A null or empty code leaves the field untouched; otherwise setText fires
                        // the code watcher, which refreshes the save button and hides the tip.
                        if(!TextUtils.isEmpty(data.getData())){
                            mBinding.createTeamCodeEdt.setText(data.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        super.onFail(e);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 切换夜间模式
        if (!UiModeUtil.isDarkMode(CreateTeamActivity.this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
        }
    }
}
