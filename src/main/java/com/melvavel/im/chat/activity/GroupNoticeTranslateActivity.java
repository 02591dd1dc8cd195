/*
 * Shows machine translations of a group notice before it is published, then creates or edits the
 * notice with those translations attached. The notice text and a JSON list of target languages
 * arrive in the intent. One translation request per language is sent at once, and each request's
 * callback updates its row and bumps a shared counter. The publish button is enabled once the
 * counter reaches the list size. Publishing asks for a pin/publish choice and sends the original
 * text plus a JSON map of the successful translations. On success it signals "updateGroupNotice"
 * and returns RESULT_OK.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.TranslateToApi;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupNoticeTranslateAdapter;
import com.melvavel.im.chat.adapter.TranslateModifyRvNoticeAdapter;
import com.melvavel.im.chat.databinding.ActivityGroupNoticeTranslateBinding;
import com.melvavel.im.chat.pop.GroupNoticeActionPop;
import com.melvavel.im.chat.pop.GroupNoticeTranslateEditPop;
import com.melvavel.im.chat.utils.ChatBusinessTaskUtils;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupNoticeCreateListener;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.callback.interfaces.GroupOperateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 群公告预览翻译
 *
 */
public class GroupNoticeTranslateActivity extends BaseActivity<ActivityGroupNoticeTranslateBinding> {
    private GroupNoticeTranslateAdapter translateAdapter;
    private String chatId;
    /**
     * A non-empty value means an existing notice is being edited (noticeId identifies it), and
     * empty means a new one is created. A null extra is turned into "" in initView.
     */
    private String groupNotice;
    private String noticeId;
    private String channelId;
    /**
     * The same text is sent for every translation request and submitted as the notice body.
     */
    private String originalText;
    /**
     * Each entry is one target language. errorCode 0 marks a successful translation, any other
     * value marks a failure, and 40422 is the failure that cannot be retried.
     */
    private List<TranslateModifyRvNoticeAdapter.ModifyVO> languageList = new ArrayList<>();
    /**
     * Counts finished translation callbacks, both successes and failures. markTranslationDone
     * compares it with languageList.size().
     */
    private AtomicInteger finishedCount = new AtomicInteger();

    /**
     * The caller started this screen with startActivityForResult (request code 107), so RESULT_OK
     * is set before finishing to tell it the notice changed.
     */
    private void finishWithToast(String msg) {
        ToastUtil.show(msg);
        LiveDataBus.getInstance().with("updateGroupNotice").setValue(true);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void initView() {
        //适配底部导航栏
        setViewNavigationHeight(mBinding.recList);

        showRightTv(false);
        setTitle(getString(R.string.group_notice_translate));
        chatId = getIntent().getStringExtra("chatId");
        groupNotice = getIntent().getStringExtra("groupNotice");
        noticeId = getIntent().getStringExtra("noticeId");
        if (groupNotice == null) {
            groupNotice = "";
        }
        channelId = getIntent().getStringExtra("mChannelId");
        originalText = getIntent().getStringExtra("originalText");
        //语言列表
        languageList = new Gson().fromJson(getIntent().getStringExtra("languages"), new TypeToken<List<TranslateModifyRvNoticeAdapter.ModifyVO>>() {
        }.getType());

        // The button stays disabled until markTranslationDone sees every language report back.
        // With an empty language list no callback runs, so it is never enabled.
        mBinding.noticePublish.setBackgroundResource(R.drawable.bg_title_right_btn_disable);
        mBinding.noticePublish.setEnabled(false);

        mBinding.tvOriginal.setText(originalText);
        mBinding.recList.setLayoutManager(new LinearLayoutManager(this));
        translateAdapter = new GroupNoticeTranslateAdapter();
        mBinding.recList.setAdapter(translateAdapter);
        // The adapter is filled before translateAll starts, so each callback can locate its row
        // with indexOf and refresh it.
        translateAdapter.setList(languageList);
        //翻译全部
        translateAll();
    }

    @Override
    public void onEvent() {
        translateAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {

            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.ll_edit) {
                    //预览翻译弹窗编辑
                    if (languageList.get(position).translated) {
                        new XPopup.Builder(GroupNoticeTranslateActivity.this).hasNavigationBar(false).dismissOnTouchOutside(Boolean.FALSE)
                                .asCustom(new GroupNoticeTranslateEditPop(GroupNoticeTranslateActivity.this, languageList.get(position), new GroupNoticeTranslateEditPop.onSaveListener() {
                                    @Override
                                    public void onSave(String str) {
                                        // Saving non-empty text clears any error, so submitNotice
                                        // will include the row. Saving empty text keeps the old
                                        // errorCode. A failed row stays excluded, while a
                                        // successful row is sent with empty content, and for
                                        // English that blocks publishing.
                                        if (!TextUtils.isEmpty(str)) {
                                            languageList.get(position).setErrorCode(0);
                                        }
                                        languageList.get(position).setContent(str);
                                        adapter.notifyItemChanged(position);
                                    }
                                })).show();
                    }
                } else if (view.getId() == R.id.ll_content) {
                    //错误翻译，重新翻译
                    if (languageList.get(position).getErrorCode() > 0 && languageList.get(position).getErrorCode() != 40422) {
                        // The retry counts as finished again when it ends, so the earlier finish is
                        // taken back. Once publishing is enabled it stays enabled.
                        finishedCount.decrementAndGet();
                        translate(languageList.get(position));
                    }
                }
            }
        });

        click(mBinding.noticePublish, this::onPublishClick);

        // The observer is bound to this activity's lifecycle. When translation is switched off
        // globally the screen closes without publishing.
        LiveDataBus.getInstance().with("updateTranslateSwitch").observe(this,
                (@NonNull Object value) -> onTranslateSwitchChanged(value));
    }

    private void onTranslateSwitchChanged(Object it) {
        if (!SpManager.translateEnabled) {
            finish();
        }
    }

    private void onPublishClick(View view) {
        showActionPop(originalText);
    }

    /**
     * An empty notice never opens the popup. The tip is shown only when editing an existing
     * notice.
     */
    private void showActionPop(String notice) {
        if (TextUtils.isEmpty(notice)) {
            if (!TextUtils.isEmpty(groupNotice)) {
                ToastUtil.show(R.string.group_notice_empty_tips);
            }
            return;
        }
        // Maps the three popup actions to (isPin, needPublish): first is (false, true), second is
        // (true, true), third is (true, false).
        GroupNoticeActionPop pop = new GroupNoticeActionPop(this).setOnActionListener(new GroupNoticeActionPop.OnActionListener() {
            @Override
            public void onFirstAction() {
                submitNotice(notice, false, true);
            }

            @Override
            public void onSecondAction() {
                submitNotice(notice, true, true);
            }

            @Override
            public void onThirdAction() {
                submitNotice(notice, true, false);
            }
        });
        new XPopup.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .offsetY(-getNavigationBarHeightApi15())
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop).show();
    }

    private void submitNotice(String notice, boolean isPin, boolean needPublish) {
        Map<String, String> languageMap = new HashMap<>();
        languageMap.put("channelId", channelId);
        TranslateModifyRvNoticeAdapter.ModifyVO failedEnglish = null;
        // Every row with errorCode 0 is added under its language code, and failed rows are left
        // out. English must exist as a success with non-empty content. For example, rows en="Hi"
        // (0) and fr (40422) give {"channelId":"c1","en":"Hi"}.
        for (int i = 0; i < translateAdapter.getData().size(); i++) {
            if ("en".equals(translateAdapter.getData().get(i).getLanguageCode()) && (translateAdapter.getData().get(i).getErrorCode() > 0 || TextUtils.isEmpty(translateAdapter.getData().get(i).getContent()))) {
                failedEnglish = translateAdapter.getData().get(i);
            }
            if (translateAdapter.getData().get(i).getErrorCode() == 0) {
                languageMap.put(translateAdapter.getData().get(i).getLanguageCode(), translateAdapter.getData().get(i).getContent());
            }
        }
        // English is checked only after the loop, so the map is built and then thrown away when
        // English failed or is empty.
        if (failedEnglish != null) {
            //英语没有翻译成功，则不允许发布
            ToastUtil.show(getString(R.string.group_notice_translateing_empty_tips, failedEnglish.getLanguageName()));
            return;
        }
        String languageString = new Gson().toJson(languageMap);

        if (TextUtils.isEmpty(notice)) {
            return;
        }
        // The same groupNotice test used in showActionPop decides between editing by noticeId and
        // creating a new notice. Failures only show the mapped server message and keep the screen
        // open.
        if (!TextUtils.isEmpty(groupNotice)) {
            //编辑公告
            ChatBusinessTaskUtils.getInstance().editGroupNotice(chatId, noticeId, notice, languageString, isPin, needPublish, new GroupOperateListener() {
                @Override
                public void onFail(int code, String message) {
                    //返回错误码
                    ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, message));
                }

                @Override
                public void onSuccess() {
                    //公告编辑成功
                    finishWithToast(getString(R.string.publish_success));
                }
            });
        } else {
            //添加公告
            ChatBusinessTaskUtils.getInstance().createGroupNotice(chatId, notice, languageString, isPin, needPublish, new GroupNoticeCreateListener() {
                @Override
                public void onFail(int code, String message) {
                    //返回错误码
                    ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, message));
                }

                @Override
                public void onSuccess(String noticeId) {
                    //公告创建成功
                    finishWithToast(getString(R.string.publish_success));
                }
            });
        }
    }


    /**
     * 群公告翻译
     */
    public static void start(Activity context, String chatId, String groupNotice, String noticeId, String channelId, String originalText, String languages) {
        // These extra keys must match the ones read in initView. The channel id goes under
        // "mChannelId".
        Intent intent = new Intent(context, GroupNoticeTranslateActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupNotice", groupNotice);
        intent.putExtra("noticeId", noticeId);
        //频道id
        intent.putExtra("mChannelId", channelId);
        //原文
        intent.putExtra("originalText", originalText);
        //语言列表
        intent.putExtra("languages", languages);
        context.startActivityForResult(intent, 107);
    }


    /**
     * 翻译
     */
    private void translate(TranslateModifyRvNoticeAdapter.ModifyVO modifyVO) {
        // Sends the original text, channel, this row's target language and the SDK's configured
        // user language. The callback writes its result into the ModifyVO passed in.
        HttpEngine.requestWithoutLifecycle(new TranslateToApi().setText(originalText).setChannelId(channelId).setTargetLanguage(modifyVO.getLanguageCode()).setUserLanguage(JIMSdk.getInstance().getConfig().getLanguage()), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                // Any failure first gets the generic text and errorCode 1, so it can be retried. A
                // ResultException replaces the code with the server's code. For example, 40422
                // becomes errorCode 40422 with the characters message, and tapping the row no
                // longer retries.
                String errorText = getString(R.string.chat_notice_translate_failed);
                modifyVO.setTranslated(true);
                modifyVO.setErrorCode(1);
                if (e instanceof ResultException) {
                    ResultException resultException = (ResultException) e;
                    if (resultException.getHttpData().getCode() == 40422) {
                        errorText = getString(R.string.chat_notice_translate_failed_characters);
                    }
                    modifyVO.setErrorCode(resultException.getHttpData().getCode());
                }
                modifyVO.setContent(errorText);
                // The error text is stored as the row's content, which is why submitNotice skips
                // rows by errorCode rather than by content.
                translateAdapter.notifyItemChanged(translateAdapter.getData().indexOf(modifyVO));
                markTranslationDone();
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                // A success with null data is routed through onFail with a non-ResultException, so
                // it ends as errorCode 1 and still counts once toward finishedCount.
                if (result.getData() != null) {
                    modifyVO.setContent(result.getData());
                    modifyVO.setErrorCode(0);
                    modifyVO.setTranslated(true);
                    translateAdapter.notifyItemChanged(translateAdapter.getData().indexOf(modifyVO));
                    markTranslationDone();
                } else {
                    onFail(new IllegalArgumentException("result.getData() == null"));
                }
            }
        });
    }

    /**
     * 逐个进行翻译
     */
    private void translateAll() {
        // Requests run in parallel and can finish in any order. Only the shared counter tells when
        // all are done.
        languageList.forEach(modifyVo -> translate(modifyVo));
    }

    /**
     * 每次翻译完成（无论成功或失败）时调用
     */
    private void markTranslationDone() {
        // The button is enabled only at an exact match; a retry takes its item's count back
        // first, so it reaches the list size again when it ends.
        int count = finishedCount.incrementAndGet();
        // 判断所有语言是否都已处理完成
        if (count == languageList.size()) {
            mBinding.noticePublish.setBackgroundResource(R.drawable.bg_title_right_btn_enable);
            mBinding.noticePublish.setEnabled(true);
        }
    }

}
