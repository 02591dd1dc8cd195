/*
 * Loads a team's name, invite counts and invite code from the server, then builds an invite QR
 * code off the main thread and shows it together with its link. From here the user can rename the
 * team in a bottom sheet, pin it to the top, open the member list, copy the code or the link, and
 * long-press the QR image to save it. A successful rename or pin sets teamChanged, which finish()
 * turns into RESULT_OK for the launching screen. A RESULT_OK coming back from the member list
 * reloads the details.
 */
package com.melvavel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.melvavel.im.R;
import cn.melvavel.im.databinding.ActivityTeamDetailBinding;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.TeamInfoApi;
import com.melvavel.base.http.api.TeamUpdateApi;
import com.melvavel.base.http.model.TeamInfoModel;
import com.melvavel.base.utils.ClipboardUtils;
import com.melvavel.base.utils.DimenUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.pop.ChangeTeamNamePopup;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.manager.ThreadManager;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.mediapick.ImageSaveUtil;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

public class TeamDetailActivity extends BaseActivity<ActivityTeamDetailBinding> {

    /**
     * Read from the "teamId" extra in initView and sent with every info and update request.
     */
    public String teamId;
    /**
     * Set only by a successful rename or pin; a reload after the member list returns does not set
     * it.
     */
    public boolean teamChanged = false;
    public boolean isRtl;
    //跳转人员列表的回调
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onTeamResult);

    /**
     * The launcher passed in decides who receives the RESULT_OK that finish() may set.
     */
    public static void start(Context context, String teamId, ActivityResultLauncher<Intent> resultLauncher) {
        Intent intent = new Intent(context, TeamDetailActivity.class);
        intent.putExtra("teamId", teamId);
        resultLauncher.launch(intent);
    }

    private void onTeamResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // 人员列表操作后，刷新详情
            loadTeamInfo();
        }
    }

    @Override
    public void initView() {
        teamId = getIntent().getStringExtra("teamId");
        // Picks the mirrored background for the pin button in right-to-left layouts.
        isRtl = XPopupUtils.isLayoutRtl(this);
        if (isRtl) {
            mBinding.teamDetailsSetTopTv.setBackgroundResource(R.drawable.bg_team_details_top_rtl);
        } else {
            mBinding.teamDetailsSetTopTv.setBackgroundResource(R.drawable.bg_team_details_top);
        }
        loadTeamInfo();
    }

    @Override
    public void onEvent() {
        click(mBinding.ivLeftBack, this::onBackClick);
        click(mBinding.teamDetailsEditNameIv, this::onEditNameClick);
        click(mBinding.teamDetailsSetTopTv, this::onSetTopClick);
        click(mBinding.peopleLayout, this::onPeopleClick);
        mBinding.teamDetailsQrcodeIv.setOnLongClickListener(this::onQrLongClick);
        click(mBinding.teamDetailsInviteCodeCopyIv, this::onCopyInviteCode);
        click(mBinding.teamDetailsDownloadLinksCopyIv, this::onCopyDownloadLink);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onEditNameClick(View view) {
        // The popup starts from the name currently on screen, which reflects the last successful
        // load.
        showChangeNameDialog(teamId, mBinding.teamDetailsNameTv.getText().toString());
    }

    private void onSetTopClick(View view) {
        setTeamTop();
    }

    private void onPeopleClick(View view) {
        TeamMemberListActivity.start(this, teamId, resultLauncher);
    }

    public final boolean onQrLongClick(View view) {
        showQrMenu();
        // Returning true consumes the long press, so no click is dispatched after it.
        return true;
    }

    private void onCopyInviteCode(View view) {
        ClipboardUtils.copyText(this, mBinding.teamDetailsInviteCodeTv.getText().toString());
        ToastUtil.show(R.string.copy_success);
    }

    private void onCopyDownloadLink(View view) {
        // The tag is only set once the QR code has been generated
        Object tag = mBinding.teamDetailsDownloadLinksTv.getTag();
        String link = tag == null ? "" : tag.toString();
        // Before the QR code is built the tag is null, which gives an empty link, so nothing is
        // copied or toasted.
        if (!TextUtils.isEmpty(link)) {
            ClipboardUtils.copyText(this, link);
            ToastUtil.show(R.string.copy_success);
        }
    }

    public final void loadTeamInfo() {
        showLoadingDialog("");
        HttpEngine.request(TeamDetailActivity.this, new TeamInfoApi().setTeamId(teamId),
                new SimpleHttpCallback<HttpData<TeamInfoModel>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<TeamInfoModel> data) {
                        hideDialog();
                        // A response with no data leaves every field as it was and builds no QR
                        // code.
                        if (data.getData() != null) {
                            // 刷新 UI，更新邀请码与二维码
                            TeamInfoModel model = data.getData();
                            mBinding.teamDetailsNameTv.setText(model.getTeamName());
                            // The counts are converted with String.valueOf because setText with a
                            // bare int would treat it as a resource id.
                            mBinding.teamDetailsTotalTv.setText(String.valueOf(model.getTotalInviteNum()));
                            mBinding.teamDetailsYesterdayTv.setText(String.valueOf(model.getYesterdayInviteNum()));
                            mBinding.teamDetailsTodayTv.setText(String.valueOf(model.getTodayInviteNum()));
                            mBinding.teamDetailsMonthTv.setText(String.valueOf(model.getMouthInviteCount()));
                            mBinding.teamDetailsInviteCodeTv.setText(model.getInviteCode());
                            // Runs on every successful load, including the reload after a rename.
                            prepareQrCode(data.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        super.onFail(e);
                    }
                });
    }

    private void showQrMenu() {
        // The menu has one entry, so position 0 is the only selection that saves.
        String[] items = new String[]{getString(R.string.group_qr_download)};
        new XPopup.Builder(this)
                .isCoverSoftInput(Boolean.TRUE)
                .asBottomList("", items, null, -1, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (position == 0) {
                            saveQrCode();
                        }
                    }
                }, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
                .show();
    }

    public final void prepareQrCode(TeamInfoModel model) {
        // The login data is read on the main thread and passed to the worker, so buildQrCode reads
        // no preferences itself.
        String account = SpManager.getInstance().getLoginModel().getAccount();
        // Replaces the last four characters with asterisks, e.g. "13800001234" becomes
        // "1380000****"; a shorter account becomes "****".
        String maskedAccount = account.substring(0, Math.max(0, account.length() - 4)) + "****";
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        // Encoding runs on a ThreadManager background thread; buildQrCode sends the result back
        // through runOnUiThread.
        ThreadManager.getInstance().execute(() -> buildQrCode(model, maskedAccount, loginModel));
    }

    public final void buildQrCode(TeamInfoModel model, String maskedAccount, LoginModel loginModel) {
        int size = DimenUtils.dp2px(200.0F);
        String host = TextUtils.isEmpty(model.getRegisterHtml()) ? "" : model.getRegisterHtml();
        // Each value is URL-encoded, e.g. the invite code "AB 12" becomes "AB%2012". With no
        // registration page the content starts directly with "?code=". The masked account goes in
        // the server parameter and the nickname in userName.
        String content = String.format("%s?code=%s&server=%s&userName=%s", host, Uri.encode(model.getInviteCode()), Uri.encode(maskedAccount), Uri.encode(loginModel.getNickname()));
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(content, size);
        // Views may only be changed on the main thread, so the text, tag and bitmap are applied
        // there.
        runOnUiThread(() -> showQrCode(content, bitmap));
    }

    public final void showQrCode(String content, Bitmap bitmap) {
        // The tag keeps the full content for the copy button, whatever the text view shows.
        mBinding.teamDetailsDownloadLinksTv.setTag(content);
        mBinding.teamDetailsDownloadLinksTv.setText(content);
        mBinding.teamDetailsQrcodeIv.setImageBitmap(bitmap);
    }

    /**
     * The confirmed name goes to renameTeam with the teamId captured here, and the popup calls
     * back only for non-empty text.
     */
    public final void showChangeNameDialog(String teamId, String currentName) {
        // Built with the popup builder's hasNavigationBar(false) option before the sheet is shown.
        new XPopup.Builder(this).hasNavigationBar(false)
                .asCustom(new ChangeTeamNamePopup(this, currentName)
                        .setConfirmClickListener(newName -> renameTeam(teamId, newName)))
                .show();
    }

    public final void renameTeam(String teamId, String newName) {
        updateTeamName(teamId, newName);
    }

    public final void updateTeamName(String teamId, String newName) {
        showLoadingDialog("");
        HttpEngine.request(TeamDetailActivity.this, new TeamUpdateApi()
                .setTeamId(teamId)
                .setTeamName(newName),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        hideDialog();
                        ToastUtil.show(R.string.business_code_10000);
                        teamChanged = true;
                        // Reloads so that the shown name and the QR code come from the server
                        // rather than from the typed text.
                        loadTeamInfo();
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        super.onFail(e);
                    }
                });
    }

    public final void setTeamTop() {
        showLoadingDialog("");
        // Only ever sends "1"; this screen cannot unpin. No reload follows because no displayed
        // field depends on the pin state.
        HttpEngine.request(TeamDetailActivity.this, new TeamUpdateApi()
                .setTeamId(teamId)
                .setIsTop("1"),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        hideDialog();
                        teamChanged = true;
                        ToastUtil.show(R.string.team_set_top_success);
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        super.onFail(e);
                    }
                });
    }

    private void saveQrCode() {
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                super.onGranted(permissions);
                // Takes whatever the QR image view currently holds; if this returns null, the save
                // is skipped without any message.
                Bitmap bitmap = ImageSaveUtil.getBitmap(mBinding.teamDetailsQrcodeIv);
                if (bitmap == null) {
                    return;
                }
                // Saved as JPEG at quality 100, and the success toast appears only when the save
                // returns a non-null result.
                if (ImageSaveUtil.saveBitmap(TeamDetailActivity.this, bitmap, Bitmap.CompressFormat.JPEG, 100, true) != null) {
                    ToastUtil.show(R.string.group_qr_save_success);
                }
            }
        });
    }

    @Override
    public void finish() {
        if (teamChanged) {
            // Set before super.finish() so the result is attached when the activity closes; the
            // back arrow also reaches this path.
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same light or dark background choice as the create screen, made again on each
        // resume.
        if (!UiModeUtil.isDarkMode(this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
        }
    }
}
