/*
 * Composes and sends one bulk message to a chosen set of contacts and groups, as either plain text
 * or a single attachment (image, video or file). A record passed in the intent pre-fills
 * recipients and label and reuses its label id. Without one, the user picks recipients through the
 * invite screen and a label is created on the server before sending. Text is posted at once, while
 * attachments go through the global UploadManager first. The shared uploadListener chains the
 * uploads by matching file names, builds the message JSON from the returned URLs and posts it
 * through the reused sendMessageApi.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.http.api.UserRoleAuthorityApi;
import com.melvavel.base.oss.SimpleUploadListener;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.MessageMediaUtil;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupSendSelectMemberAdapter;
import com.melvavel.im.chat.api.GroupSendCreateLabelApi;
import com.melvavel.im.chat.api.GroupSendMessagesApi;
import com.melvavel.im.chat.api.GroupSendSendMessageApi;
import com.melvavel.im.chat.bean.ContactSelectVO;
import com.melvavel.im.chat.databinding.ActivityGroupSendBinding;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.imsdk.contact.activity.ContactInviteNewActivity;
import com.melvavel.imsdk.contact.util.GroupSendTransfer;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.utils.MediaUtils;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.logan.Logger;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen keeps its draft in mutable fields (attachFile, attachType, the URLs, sendMessageApi),
 * and the upload callbacks read them later. Changing the attachment while an upload is running
 * changes what those callbacks see.
 */
public class GroupSendActivity extends BaseActivity<ActivityGroupSendBinding> {

    /**
     * Intent extra key under which createIntent stores the record and initView reads it back.
     */
    private static final String PAYLOAD_KEY = "bean";

    /**
     * Holds the current recipients. Every send check, and the id lists sent to the server, read
     * its data.
     */
    public GroupSendSelectMemberAdapter memberAdapter;
    /**
     * Existing group-send record being resent, or null when a new label must be created. It
     * decides the recipient layout, whether the top tip opens the picker, and which send path is
     * taken.
     */
    public GroupSendMessagesApi.Result.RecordsBean record;
    /**
     * Uid of the logged-in user, or an empty string when no user info is stored. It is sent with
     * both the label and the message requests.
     */
    public String userUid;

    /**
     * The file the attachment preview and the first upload refer to. For an image it is the
     * compressed picture, for a file it is the file itself, and for a video sent as video it is
     * the generated cover thumbnail, not the video.
     */
    public File attachFile;
    /**
     * The raw video picked from the gallery. It is kept separately because attachFile holds the
     * video's thumbnail when the video is sent as a video.
     */
    public File pickedVideoFile;
    /**
     * Thumbnail generated for a non-GIF image. The upload listener matches its name plus
     * "-thumbnail" to recognise the first upload of the image chain.
     */
    public File thumbnailFile;
    /**
     * Attachment kind chosen last: 0 until anything is picked, 1 image, 2 video, 3 file. This
     * matches the branches in sendMessage and in the upload listener.
     */
    public int attachType;
    /**
     * URL of the uploaded image thumbnail. It is stored between the two image uploads and becomes
     * the "iImg" of a non-GIF image message.
     */
    public String uploadUrl;
    /**
     * URL of the uploaded video cover. It is stored until the video itself finishes uploading and
     * is then sent as "cImg".
     */
    public String coverUrl;

    /**
     * Which attachment menu was shown: 0 gallery and file, 1 file only, 2 gallery only. onSelect
     * reads it to turn a list position into an action, because the same position means different
     * things in each menu.
     */
    public int attachMenuType = 0;

    /**
     * Receives the paths chosen in FileSelectorActivity. Each path is treated as a generic file
     * (attachType 3). With several paths the loop overwrites attachFile, so the last one is the
     * attachment.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
                        if (pathList != null) {
                            for (String path : pathList) {
                                attachFile = FileUtil.getFile(path);
                                attachType = 3;
                                showAttachPreview(false);
                                showFileInfo();
                                updateSendButton();
                            }
                        }
                    }
                }
            });

    /**
     * Built in sendMessage and kept as a field because, for attachments, postMessage is only
     * called later from the upload listener, and it must still carry the label id, user uid and
     * msgType set earlier.
     */
    public GroupSendSendMessageApi sendMessageApi;

    @Override
    public void initView() {
        // Registering uploadListener here pairs with its removal in onDestroy. Without the removal
        // the global UploadManager would keep calling into a finished activity.
        setViewNavigationHeight(mBinding.getRoot());
        record = (GroupSendMessagesApi.Result.RecordsBean) getIntent().getSerializableExtra(PAYLOAD_KEY);
        setTitle(getString(R.string.menu_group_send));

        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();

        // The screen starts in text mode, so the text box is shown and every attachment view is
        // hidden.
        showAttachMode(true);

        // With no record, the recipient list stays hidden behind the top tip until the picker
        // returns a selection. With a record, the list is shown straight away and filled by
        // restoreRecipients.
        memberAdapter = new GroupSendSelectMemberAdapter(record == null);
        if (record == null) {
            mBinding.memberRv.setVisibility(View.GONE);
            mBinding.llTopTip.setVisibility(View.VISIBLE);
        } else {
            mBinding.memberRv.setVisibility(View.VISIBLE);
            mBinding.llTopTip.setVisibility(View.GONE);
        }
        mBinding.memberRv.setAdapter(memberAdapter);
        // The label counter starts at 0. restoreRecipients overwrites it when a record supplies a
        // label.
        mBinding.inputNumTv.setText(StringUtils.getString(R.string.group_send_tag, String.valueOf(0)));
        UploadManager.getInstance().addUploadListener(uploadListener);

        // The send button is evaluated only after restoring, so a record that restores recipients
        // can already enable it.
        restoreRecipients();
        updateSendButton();
    }

    /**
     * Rebuilds the recipient list from the record's stored ids using the local database. Ids that
     * match neither a contact nor a group are dropped without notice, so the restored list can be
     * shorter than the record.
     */
    public final void restoreRecipients() {
        if (record == null) {
            return;
        }

        List<ContactSelectVO> selectedContacts = new ArrayList<>();
        // A user id is looked up as a contact first and then as a group. The catch sits inside the
        // loop, so a failing lookup skips only that id and keeps the rest.
        if (record.getUserUidList() != null) {
            for (String contactId : record.getUserUidList()) {
                try {
                    ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(contactId);
                    if (contactEntity != null) {
                        selectedContacts.add(new ContactSelectVO(contactEntity));
                    } else {
                        GroupListEntity groupListEntity = DbManager.getInstance().getGroupListDao().getGroup(contactId);
                        if (groupListEntity != null) {
                            selectedContacts.add(new ContactSelectVO(groupListEntity));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The group list uses the opposite order: group first, then contact as a fallback.
        if (record.getGroupUidList() != null) {
            for (String contactId : record.getGroupUidList()) {
                try {
                    GroupListEntity groupListEntity = DbManager.getInstance().getGroupListDao().getGroup(contactId);
                    if (groupListEntity != null) {
                        selectedContacts.add(new ContactSelectVO(groupListEntity));
                    } else {
                        ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(contactId);
                        if (contactEntity != null) {
                            selectedContacts.add(new ContactSelectVO(contactEntity));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Replaces the adapter data wholesale. The counter is recomputed from the EditText after
        // setText, so it shows the real length of the restored label, with 0 when it is empty.
        memberAdapter.setData(selectedContacts);
        mBinding.labelEdt.setText(record.getLabel());
        mBinding.inputNumTv.setText(StringUtils.getString(R.string.group_send_tag, String.valueOf(mBinding.labelEdt.length())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadManager.getInstance().removeUploadListener(uploadListener);
    }

    @Override
    public void onEvent() {
        mBinding.labelEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only updates the label length counter. The label is optional and does not affect
                // whether the send button is enabled.
                mBinding.inputNumTv.setText(StringUtils.getString(R.string.group_send_tag,
                        String.valueOf(TextUtils.isEmpty(s) ? 0 : s.length())));
            }
        });

        mBinding.textEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text edits can make the body empty or non-empty, so send availability is
                // rechecked on every change.
                updateSendButton();
            }
        });

        mBinding.typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching modes keeps any attachment already picked: showAttachMode shows its
                // preview again. Which content is required also changes, so the button is
                // rechecked.
                showAttachMode(checkedId == R.id.text_rb);
                updateSendButton();
            }
        });
        memberAdapter.setOnItemClickListener(new GroupSendSelectMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isChecked) {
                // Only a checked click on the last adapter position opens the invite picker.
                // Clicks on other positions are ignored here.
                if (position == memberAdapter.getItemCount() - 1 && isChecked) {
                    openInvite();
                }
            }
        });
        click(mBinding.addAttachIv, this::onAddAttachClick);
        click(mBinding.attachReselect, this::onReselectClick);
        click(mBinding.llTopTip, this::onTopTipClick);
        click(mBinding.sendTv, this::onSendClick);

        // A picker result left from an earlier screen is dropped before the bus replays its event.
        GroupSendTransfer.getInstance().setResults(new ArrayList<>());
        // The picker result is not delivered as an intent result. The invite screen fills
        // GroupSendTransfer and posts on the "groupSend" bus key, and onGroupSelectChanged then
        // pulls the list.
        LiveDataBus.getInstance().with("groupSend").observe(this, this::onGroupSelectChanged);
    }

    /**
     * Disables and dims the send button unless there is at least one recipient and content for the
     * selected mode: non-blank text in text mode, or a picked attachment in attachment mode. For
     * example, attachment mode with two recipients but attachFile null gives alpha 0.7 and a
     * disabled button.
     */
    public final void updateSendButton() {
        boolean recipientMissing = memberAdapter.getData() == null || memberAdapter.getData().isEmpty();
        boolean textContentMissing = mBinding.typeRg.getCheckedRadioButtonId() == mBinding.textRb.getId()
                && StringUtils.isTrimEmpty(mBinding.textEdt.getText().toString());
        boolean attachContentMissing = mBinding.typeRg.getCheckedRadioButtonId() == mBinding.attachRb.getId() && attachFile == null;
        if (recipientMissing || textContentMissing || attachContentMissing) {
            mBinding.sendTv.setEnabled(false);
            mBinding.sendTv.setAlpha(0.7f);
        } else {
            mBinding.sendTv.setEnabled(true);
            mBinding.sendTv.setAlpha(1.0f);
        }
    }

    /**
     * Always hides every preview first and then decides what to show. In attachment mode with
     * nothing picked (attachType 0) only the add-attachment row remains visible.
     */
    public final void showAttachMode(boolean isText) {
        mBinding.textEdt.setVisibility(isText ? View.VISIBLE : View.GONE);
        mBinding.addAttachLl.setVisibility(isText ? View.GONE : View.VISIBLE);

        mBinding.attachReselect.setVisibility(View.GONE);
        mBinding.imageVideoLayout.setVisibility(View.GONE);
        mBinding.fileLayout.setVisibility(View.GONE);
        if (!isText) {
            // The keyboard is closed because the text box has just been hidden in attachment mode.
            KeyboardUtils.hideSoftInput(mBinding.textEdt);

            // Images and videos both reload attachFile into the round preview. For a video,
            // attachFile is its thumbnail, so the preview shows the cover.
            if (attachType == 1 || attachType == 2) {
                ImageLoader.getInstance().load(attachFile.getPath()).circle(true).into(mBinding.attachIv);
                showAttachPreview(true);

            } else if (attachType == 3) {
                showFileInfo();
                showAttachPreview(false);
            }
        }
    }

    /**
     * Once an attachment exists, the add row gives way to either the image/video preview or the
     * file card, and the reselect control appears.
     */
    public final void showAttachPreview(boolean isImageVideo) {
        mBinding.imageVideoLayout.setVisibility(isImageVideo ? View.VISIBLE : View.GONE);
        mBinding.fileLayout.setVisibility(isImageVideo ? View.GONE : View.VISIBLE);
        mBinding.addAttachLl.setVisibility(View.GONE);
        mBinding.attachReselect.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a non-null attachFile. The icon, extension label, name and readable size (two
     * decimals) all come from that one file.
     */
    public final void showFileInfo() {
        mBinding.fileIv.setImageResource(MessageFileIcons.getIconRes(attachFile.getName()));
        mBinding.fileSuffixTv.setText(MessageFileIcons.getExtensionLabel(attachFile.getName()));
        mBinding.fileNameTv.setText(attachFile.getName());
        mBinding.fileSizeTv.setText(ConvertUtils.byte2FitMemorySize(attachFile.length(), 2));
    }

    /**
     * Passes the ids already chosen to the invite screen through the shared GroupSendTransfer.
     * Type 306 entries hold a contact and contribute its friend uid, type 305 entries hold a group
     * and contribute its group id. The log line records the milliseconds this collection took.
     */
    public final void openInvite() {
        long start = System.currentTimeMillis();
        Set<String> selected = new HashSet<>();
        memberAdapter.getData().forEach(vo -> {
            if (vo.type == 306) {
                selected.add(vo.contact.getFriendUserUID());
            } else if (vo.type == 305) {
                selected.add(vo.group.getGroupId());
            }
        });
        GroupSendTransfer.getInstance().setPreselected(selected);
        Logger.info("click mRightTv isGroupAdd jump1: " + (System.currentTimeMillis() - start) + ", size= " + selected.size());
        startActivity(ContactInviteNewActivity.createIntent(GroupSendActivity.this));
    }

    /**
     * Ignores an empty or missing result, so backing out of the picker keeps the current
     * recipients. A non-empty result replaces the list entirely, shows it and hides the top tip.
     */
    public final void onGroupSelectChanged(Object o) {
        List<GroupSendTransfer.ResultModel> result = GroupSendTransfer.getInstance().getResults();
        if (result != null && !result.isEmpty()) {
            List<ContactSelectVO> selectList = toContactSelectVOs(result);
            memberAdapter.setData(selectList);
            mBinding.memberRv.setVisibility(View.VISIBLE);
            mBinding.llTopTip.setVisibility(View.GONE);
            updateSendButton();
        }
    }

    /**
     * Builds throwaway entities from the picker models rather than reading the database. Only id,
     * name, avatar and, for contacts, the role names are filled in. Models of any type other than
     * 306 or 305 are skipped, and a model that throws is skipped alone.
     */
    public final List<ContactSelectVO> toContactSelectVOs(List<GroupSendTransfer.ResultModel> models) {
        List<ContactSelectVO> result = new ArrayList<>();
        if (models == null || models.isEmpty()) {
            return result;
        }

        long start = System.currentTimeMillis();
        for (GroupSendTransfer.ResultModel model : models) {
            try {
                if (306 == model.getType()) {
                    ContactEntity contact = new ContactEntity();
                    contact.setFriendUserUID(model.getId());
                    contact.setNickname(model.getName());
                    contact.setAvatar(model.getAvatar());
                    contact.setRoleName(model.getRoleName());
                    contact.setRoleNameEn(model.getRoleNameEn());
                    result.add(new ContactSelectVO(contact));

                } else if (305 == model.getType()) {
                    GroupListEntity group = new GroupListEntity();
                    group.setGroupId(model.getId());
                    group.setGroupName(model.getName());
                    group.setGroupAvatar(model.getAvatar());
                    result.add(new ContactSelectVO(group));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.info("click mRightTv isGroupSend parse: " + (System.currentTimeMillis() - start) + ", size= " + result.size());
        return result;
    }

    /**
     * Both the add and reselect controls re-query permissions each time, so the attachment menu
     * reflects the current server-side authority.
     */
    private void onAddAttachClick(View view) {
        requestAttachAuthority();
    }

    private void onReselectClick(View view) {
        requestAttachAuthority();
    }

    /**
     * The tip only opens the picker when creating a new label. For a resent record the tip is
     * hidden anyway.
     */
    private void onTopTipClick(View view) {
        if (record == null) {
            openInvite();
        }
    }

    /**
     * Repeats the updateSendButton conditions as a guard, then either reuses the record's label id
     * or creates a new label first and sends from its callback.
     */
    private void onSendClick(View view) {
        if (!memberAdapter.getData().isEmpty()
                && (mBinding.typeRg.getCheckedRadioButtonId() != mBinding.textRb.getId() || !StringUtils.isTrimEmpty(mBinding.textEdt.getText().toString()))
                && (mBinding.typeRg.getCheckedRadioButtonId() != mBinding.attachRb.getId() || attachFile != null)) {
            if (record != null) {
                sendMessage(String.valueOf(record.getLabelId()));
            } else {
                createLabel();
            }
        }
    }

    public final void requestAttachAuthority() {
        checkUploadAuthority();
    }

    /**
     * Chooses the menu from the two permission flags. With neither permission it shows a failure
     * toast and no menu.
     */
    public final void showAttachMenu(Boolean fileUp, Boolean imageVideoFileUp) {
        String[] menuArray = getResources().getStringArray(R.array.chat_group_send_attach_menu);
        if (fileUp && imageVideoFileUp) {
            attachMenuType = 0;
            menuArray = getResources().getStringArray(R.array.chat_group_send_attach_menu);
        } else if (fileUp) {
            attachMenuType = 1;
            menuArray = getResources().getStringArray(R.array.chat_group_send_attach_menu_file);
        } else if (imageVideoFileUp) {
            attachMenuType = 2;
            menuArray = getResources().getStringArray(R.array.chat_group_send_attach_menu_img);
        } else {
            ToastUtil.show(R.string.get_user_authority_fail);
            return;
        }

        new XPopup.Builder(this)
                .isDarkTheme(true)
                .hasShadowBg(true)
                .moveUpToKeyboard(false)
                .isCoverSoftInput(true)
                .asBottomList("", menuArray, null, -1, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        switch (attachMenuType){
                            case 0:{
                                // In the combined menu, position 0 opens the gallery and any other
                                // position opens the file selector.
                                if (position == 0) {
                                    // The size limit for the gallery comes from stored settings.
                                    // If the stored value cannot be parsed as a long, the default
                                    // of 200 is used. Both gallery branches repeat this.
                                    String maxSize = SpManager.getInstance().getMaxFileSize();
                                    long size = 200;
                                    try {
                                        size = Long.parseLong(maxSize);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    PictureSelectorUtil.openGallery(GroupSendActivity.this, size, new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result != null && !result.isEmpty()) {
                                                handleMediaList(result);
                                                updateSendButton();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                } else {
                                    Intent intent = new Intent(GroupSendActivity.this, FileSelectorActivity.class);
                                    filePickerLauncher.launch(intent);
                                }
                                break;
                            }
                            case 1:{
                                Intent intent = new Intent(GroupSendActivity.this, FileSelectorActivity.class);
                                filePickerLauncher.launch(intent);
                                break;
                            }
                            case 2:{
                                String maxSize = SpManager.getInstance().getMaxFileSize();
                                long size = 200;
                                try {
                                    size = Long.parseLong(maxSize);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                PictureSelectorUtil.openGallery(GroupSendActivity.this, size, new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result != null && !result.isEmpty()) {
                                            handleMediaList(result);
                                            updateSendButton();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                break;
                            }
                        }


                    }
                }, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
                .show();
    }

    /**
     * Asks the server for the current user's upload rights without tying the request to the
     * activity lifecycle. A flag counts as granted only when its value is exactly the string
     * "true", so a missing flag or any other value means denied.
     */
    public final void checkUploadAuthority() {
        HttpEngine.requestWithoutLifecycle(new UserRoleAuthorityApi().setUserUid(SpManager.getInstance().getLoginModel().getUserUID()),
                new SimpleHttpCallback<HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean>>(new HttpListener<>()) {

                    @Override
                    public void onSucceed(HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean> result) {
                        // A null response or null data shows nothing. The request failure path
                        // likewise shows no menu beyond the superclass handling.
                        if (result != null && result.getData() != null ) {
                            Boolean fileUp = "true".equals(result.getData().getUpFile() != null ? result.getData().getUpFile().getValue() : "");
                            Boolean imageVideoFileUp = "true".equals(result.getData().getUpImageVideoFile() != null ? result.getData().getUpImageVideoFile().getValue() : "");
                            showAttachMenu(fileUp, imageVideoFileUp);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    /**
     * Overwrites the single attachment slot for every item, so when several media are returned the
     * last image or video wins. Items whose MIME type contains neither "image" nor "video" are
     * ignored.
     */
    public final void handleMediaList(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            if (media.getMimeType().contains("image")) {
                showAttachPreview(true);
                attachFile = PictureSelectorUtil.getFile(getApplicationContext(), media);
                attachType = 1;
                // Compression runs on an IO thread. Until it finishes, attachFile is the
                // uncompressed original, and onSuccess replaces it only when a different File
                // object comes back.
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<File>() {
                    @Override
                    public void onSuccess(File result) {
                        if (result != attachFile) {
                            attachFile = result;
                        }
                        mBinding.videoPlayIv.setVisibility(View.GONE);
                        attachType = 1;
                        ImageLoader.getInstance().load(attachFile.getPath()).circle(true).into(mBinding.attachIv);
                    }

                    @Override
                    public File doInBackground() throws Throwable {
                        return FileUtil.compressImage(attachFile);
                    }

                });
            } else if (media.getMimeType().contains("video")) {
                // The picked video's size in bytes decides its path. A large video becomes a plain
                // file attachment (type 3). Otherwise attachFile becomes a generated thumbnail
                // while pickedVideoFile keeps the video for the second upload.
                boolean sendAsFile = MessageMediaUtil.shouldSendVideoAsFile((pickedVideoFile = PictureSelectorUtil.getFile(getApplicationContext(), media)).length());
                if (sendAsFile) {
                    attachFile = pickedVideoFile;
                    attachType = 3;
                    showAttachPreview(false);
                    showFileInfo();
                } else {
                    attachType = 2;
                    showAttachPreview(true);
                    attachFile = PictureSelectorUtil.createVideoThumbnail(getApplicationContext(), pickedVideoFile);
                    mBinding.videoPlayIv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().load(attachFile.getPath()).circle(true).into(mBinding.attachIv);
                }
            }
        }
    }

    /**
     * Remembers the thumbnail file so the upload listener can recognise it by its name plus the
     * "-thumbnail" suffix used as the upload name here.
     */
    public final void uploadThumbnail(int fileType, String fileName, String path) {
        thumbnailFile = new File(path);
        UploadManager.getInstance().upload(thumbnailFile.getPath(), fileType, thumbnailFile.getName() + "-thumbnail");
    }

    /**
     * Sends the label text, the owner uid and the recipients split into user ids and group ids. On
     * success the returned string is used as the label id for sendMessage. A null id hides the
     * dialog and shows a failure toast.
     */
    public final void createLabel() {
        showLoadingDialog("");
        Pair<List<String>, List<String>> pair = ContactSelectVO.toUserAndGroupIds(memberAdapter.getData());
        GroupSendCreateLabelApi api = new GroupSendCreateLabelApi();
        api.setLabel(mBinding.labelEdt.getText().toString())
                .setUserUid(userUid)
                .setUserUidList(pair.first)
                .setGroupUidList(pair.second);
        HttpEngine.request(this, api, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                if (result.getData() != null) {
                    sendMessage(result.getData());
                } else {
                    hideDialogForce();
                    ToastUtil.show(getString(R.string.common_operate_fail));
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialogForce();
            }
        });
    }

    /**
     * Text is wrapped as {"content":…, "ext":"Android"} and posted at once with msgType 0. For
     * attachments the loading dialog stays up while only the first upload starts, and the rest of
     * the chain runs in uploadListener.
     */
    public final void sendMessage(String labelId) {
        showLoadingDialog("");
        sendMessageApi = new GroupSendSendMessageApi();
        sendMessageApi.labelId(labelId).userUid(userUid);
        if (mBinding.typeRg.getCheckedRadioButtonId() == mBinding.textRb.getId()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", mBinding.textEdt.getText().toString());
                jsonObject.put("ext", "Android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessageApi.msgType(0);
            postMessage(jsonObject);
        } else {
            if (attachType == 1) {
                //图片
                sendMessageApi.msgType(1);
                String attachPath = attachFile.getAbsolutePath();
                // A GIF is uploaded directly under its own name, without a thumbnail. The listener
                // then uses its URL both as the name and as "iImg".
                if (PictureMimeType.isUrlHasGif(attachPath)) {
                    String gifName = attachFile.getName();
                    UploadManager.getInstance().upload(attachPath, 4, gifName);
                } else {
                    // A non-GIF image uploads a generated thumbnail first. The original is
                    // uploaded only after the thumbnail succeeds.
                    PictureSelectorUtil.generateThumbnail(GroupSendActivity.this, attachFile,
                            (fileName, path) -> uploadThumbnail(4, fileName, path));
                }
            } else if (attachType == 2) {
                //视频
                sendMessageApi.msgType(2);
                // Uploads the cover thumbnail first. Its success triggers the upload of the actual
                // video from the listener.
                UploadManager.getInstance().upload(attachFile.getPath(), 4, attachFile.getName());
            } else {
                //文件
                sendMessageApi.msgType(5);
                UploadManager.getInstance().upload(attachFile.getPath(), 7, attachFile.getName());
            }
        }
    }

    /**
     * Success closes the screen with RESULT_OK. Failure only hides the dialog and keeps the draft,
     * so the user can press send again.
     */
    public final void postMessage(JSONObject jsonObject) {
        sendMessageApi.content(jsonObject.toString());
        HttpEngine.request(this, sendMessageApi, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                hideDialogForce();
                ToastUtil.show(com.melvavel.im.chat.R.string.chat_group_send_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialogForce();
            }
        });
    }

    /**
     * UploadManager is global and reports uploads by name, so each branch acts only on names it
     * expects. Image chain: thumbnail "<thumb>-thumbnail", then the original, then post. Video
     * chain: cover, then video, then post. File: one upload, then post. A null result hides the
     * dialog and shows a failure toast.
     */
    public UploadListener uploadListener = new SimpleUploadListener() {

        @Override
        public void onUploadSuccess(String fileName, UploadResult uploadResult) {
            if (uploadResult != null) {
                JSONObject jsonObject = new JSONObject();
                if (attachType == 1) {
                    //图片
                    if (thumbnailFile != null && fileName.equals(thumbnailFile.getName() + "-thumbnail")) {
                        uploadUrl = uploadResult.getUrl();
                        UploadManager.getInstance().upload(attachFile.getPath(), 4, attachFile.getName());
                    }
                    if (fileName.equals(attachFile.getName())) {
                        // inJustDecodeBounds reads only the image header, so width and height are
                        // known without loading the bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(attachFile.getPath(), options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        try {
                            jsonObject.put("name", uploadResult.getUrl());
                            // A GIF skipped the thumbnail step, so its own URL serves as the
                            // preview. Any other image uses the earlier thumbnail URL.
                            if (PictureMimeType.isUrlHasGif(uploadResult.getUrl())) {
                                jsonObject.put("iImg", uploadResult.getUrl());
                            } else {
                                jsonObject.put("iImg", uploadUrl);
                            }
                            jsonObject.put("height", height);
                            jsonObject.put("width", width);
                            jsonObject.put("size", attachFile.length());
                            jsonObject.put("ext", "Android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postMessage(jsonObject);
                    }
                } else if (attachType == 2) {
                    //视频
                    if (fileName.equals(attachFile.getName())) {
                        // attachFile is the video's thumbnail here, so its URL is the cover. The
                        // video upload only starts after the cover succeeds.
                        coverUrl = uploadResult.getUrl();
                        UploadManager.getInstance().upload(pickedVideoFile.getPath(), 5, pickedVideoFile.getName());
                    }
                    if (fileName.equals(pickedVideoFile.getName())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The decoded size is the cover's, not the video's, and it is sent as
                        // cHeight and cWidth.
                        BitmapFactory.decodeFile(attachFile.getPath(), options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        try {
                            jsonObject.put("name", uploadResult.getUrl());
                            jsonObject.put("cImg", coverUrl);
                            jsonObject.put("cHeight", height);
                            jsonObject.put("cWidth", width);
                            jsonObject.put("length", MediaUtils.getVideoDuration(pickedVideoFile.getPath()));
                            jsonObject.put("ext", "Android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postMessage(jsonObject);
                    }
                } else if (attachFile != null && fileName.equals(attachFile.getName())) {
                    //文件
                    String shortFileName = MessageCacheUtil.getOriginalFileName(FileUtil.getFileName(attachFile.getPath()));
                    try {
                        jsonObject.put("name", shortFileName);
                        jsonObject.put("path", uploadResult.getUrl());
                        jsonObject.put("type", FileUtil.getFileExtension(shortFileName));
                        jsonObject.put("size", attachFile.length());
                        jsonObject.put("ext", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    postMessage(jsonObject);
                }
            } else {
                hideDialog();
                ToastUtil.show(R.string.common_operate_fail);
            }
        }

        @Override
        public void onUploadFail(String fileName, Exception e) {
            // A failed upload only hides the loading dialog. The attachment stays selected for
            // another attempt.
            hideDialog();
        }

    };


    /**
     * Pass a null record to start a new label. A non-null record is resent with its stored label
     * id and recipients.
     */
    public static Intent createIntent(Context mContext, GroupSendMessagesApi.Result.RecordsBean record) {
        Intent intent = new Intent(mContext, GroupSendActivity.class);
        intent.putExtra(PAYLOAD_KEY, record);
        return intent;
    }
}
