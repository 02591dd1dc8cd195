/*
 * Abstract chat screen shared by one-to-one and group chats. It loads history through the OIM
 * message manager and keeps the visible rows in messageList, which is also the adapter's backing
 * list. Send, receive, read-status, connection, upload and translation callbacks all come back to
 * that list, and adapter changes are posted to the UI thread. initView reads the chat from the
 * intent, builds the adapter, registers the SDK listeners and starts the first history load;
 * onEvent then wires views and adapter callbacks, and onDestroy unregisters them. Read receipts
 * are buffered and flushed every two seconds by periodicHandler.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.activity.NetworkDetectionActivity;
import com.melvavel.base.audio.VoicePlayListener;
import com.melvavel.base.audio.VoicePlayer;
import com.melvavel.base.helper.TextFilter;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.http.api.CollectAddApi;
import com.melvavel.base.http.api.GetUserAuthorityApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.message.AttachUploadManager;
import com.melvavel.base.message.MessageTranslateManage;
import com.melvavel.base.message.listener.MessageTranslateStatusListener;
import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;
import com.melvavel.base.utils.DimenUtils;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.MessageMediaUtil;
import com.melvavel.base.utils.NotificationManager;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.TipsPopup;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;
import com.melvavel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.melvavel.base.view.web.ChatLinkActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatLinkRvAdapter;
import com.melvavel.im.chat.adapter.ChatListExtAdapter;
import com.melvavel.im.chat.adapter.TranslateModifyRvAdapter;
import com.melvavel.im.chat.api.ChatLinkDeleteApi;
import com.melvavel.im.chat.api.ChatLinkGetListApi;
import com.melvavel.im.chat.api.ScheduleGetInfoApi;
import com.melvavel.im.chat.api.ScheduleSetInfoApi;
import com.melvavel.im.chat.api.StickersCollectAddApi;
import com.melvavel.im.chat.bean.DefaultTranslateConfigBean;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.databinding.ActivityBaseChatBinding;
import com.melvavel.im.chat.pop.ChatLinkModifyPopup;
import com.melvavel.im.chat.pop.ChatLinksSettingPopup;
import com.melvavel.im.chat.pop.FileReUploadPop;
import com.melvavel.im.chat.pop.ForwardHasNotSupportTipsPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.pop.MessageDeleteConfirmPopup;
import com.melvavel.im.chat.pop.MessageMenuPopUp;
import com.melvavel.im.chat.pop.MessageResendConfirmPopup;
import com.melvavel.im.chat.pop.MessageStickersSearchPopup;
import com.melvavel.im.chat.pop.MessageWithdrawConfirmPopup;
import com.melvavel.im.chat.pop.QuitTipsPopup;
import com.melvavel.im.chat.utils.ChatListDiffCallBack;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.im.chat.utils.GameEmojiUtil;
import com.melvavel.im.chat.utils.KeyBoardUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageMenu;
import com.melvavel.im.chat.view.ChatBottomBar;
import com.melvavel.im.chat.view.CustomLinearLayoutManager;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.MessageTempEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.builder.MessageModelBuilder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.melvavel.mediapick.PicturePreviewUtil;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.melvavel.mediapick.PreviewModel;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.internal.model.message.GameStickersMsgContent;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.tool.TimeUtils;
import com.owen.im.utils.MMKVUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply the group role, the latest-message load, calls, extra message types and the
 * detail, sender and avatar actions. isGroup is never assigned in this class. Its value when
 * initView builds the adapter, and whenever a request or message needs the chat type, decides
 * group versus one-to-one behaviour.
 */
public abstract class BaseChatActivity extends BaseActivity<ActivityBaseChatBinding> {

    public boolean isGroup = false;
    public String userUid;
    public UserInfoApi.UserInfo userInfo;
    public boolean atBottom = true;
    /**
     * initView passes this list to the adapter, so every structural change here must be followed
     * by an adapter notify call. Being copy-on-write, it can be iterated by the read-status
     * callback while other code removes from it, without a concurrent-modification error.
     */
    public final List<MessageModel> messageList = new CopyOnWriteArrayList<>();
    public String chatId;
    public String chatName;
    public String chatAvatar;
    /**
     * Holds the count from the last onMessagesLoaded that reported more than zero; a zero or
     * negative count keeps the previous value. loadChatHistory receives it together with the
     * current list size.
     */
    public int historyCount = 0;

    public boolean showLinks = true;
    /**
     * Items in the link strip: addLinkVO is added first by initLinkArea, settingLinkVO is inserted
     * at index 1 when the server allows it, and server or editor links follow.
     * ChatLinksSettingPopup is built on this same list.
     */
    public final List<ChatLinkRvAdapter.ChatLinkVO> chatLinks = new CopyOnWriteArrayList<>();
    // 1：添加按钮  2：设置按钮
    public ChatLinkRvAdapter.ChatLinkVO addLinkVO = new ChatLinkRvAdapter.ChatLinkVO(1);
    /**
     * Both marker items are fixed instances, so contains and remove in setSettingLinkVisible find
     * them by identity or equality on the same object.
     */
    public ChatLinkRvAdapter.ChatLinkVO settingLinkVO = new ChatLinkRvAdapter.ChatLinkVO(2);
    public ChatLinkRvAdapter linkAdapter;
    public ChatLinksSettingPopup chatLinksPopup;

    /**
     * True when the screen was opened to jump to a given message. In this state the
     * scroll-to-bottom button clears the list and reloads it, and the next history page triggers
     * loadLatestMessages 800 ms later before the flag is reset.
     */
    public boolean comeInWithPosition;
    public MessageModel jumpMessageModel;

    public CustomLinearLayoutManager layoutManager;
    public ChatListExtAdapter adapter;
    public XPopup.Builder popupBuilder;

    /**
     * Set from the server's day count, where any non-zero count means on. It decides whether the
     * schedule dialog offers a fourth, close option.
     */
    public boolean scheduleDeleteEnabled;

    /**
     * Message quoted by the next text send; only its server id is stored on the new message. The
     * bottom bar's onQuoteCleared callback sets it back to null.
     */
    public MessageModel quoteModel;

    // 软键盘高度计算
    public int lastWindowHeight = 0;
    /**
     * Last measured shrink of the visible window; MessageMenuPopUp receives it together with
     * whether the keyboard is showing.
     */
    public int softKeyboardHeight = 0;
    /**
     * Visible height seen on the previous layout pass, compared against the current one to detect
     * the keyboard closing.
     */
    public int lastVisibleHeight = 0;
    /**
     * Non-null while the chat-ended tip is open, so repeated showChatEndedTips calls only update
     * its text instead of stacking popups.
     */
    public TipsPopup tipsPopup;

    // 连接状态
    public boolean connected = true;

    // 已读消息缓冲
    public final List<String> unreadMsgIds = new ArrayList<>();
    /**
     * Copy of unreadMsgIds taken at each flush; this copy is what gets serialised and sent, so the
     * live buffer can change while the send is built.
     */
    public final List<String> unreadSyncIds = new ArrayList<>();

    // 翻译相关
    public TranslateEntity translateEntity, defaultTranslateEntity;

    // 每2秒上报一次已读消息
    public final Handler periodicHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each tick flushes the buffered read ids and re-arms itself. initView posts the first
            // message, and onDestroy removes all pending messages to stop the loop.
            saveUnreadMessages();
            periodicHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    // 群活动积分信息，默认不启用
    public Pair<Boolean, Pair<Long, Long>> getActivityScoreInfo() {
        // By default activity scores are off. A subclass returning (true, (activity, daily)) makes
        // fillActivityScore stamp both scores and the group role on messages, and lets click type
        // 9 open the group activity screen with the first score.
        return new Pair<>(Boolean.FALSE, null);
    }

    // 监听软键盘弹起
    public final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
        this::onKeyboardLayoutChanged;

    /**
     * Launchers must be registered while the activity is being created, so both are field
     * initialisers. Forward results exit multi-select and scroll to the newest row.
     */
    public final ActivityResultLauncher<Intent> contactsSelectLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onForwardResult);

    /**
     * The file picker returns its choice as a pathList string extra, read by onLocalFilesPicked.
     */
    public final ActivityResultLauncher<Intent> fileSelectLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onLocalFilesPicked);

    public SendMessageListener sendMessageListener = new SendMessageListener() {
        @Override
        public void onPreprocess(MsgBean msgBean, PreprocessingCallback preprocessingCallback) {
            // Runs before the SDK sends. The message is shown in the list first, then handed to
            // the attachment uploader and the send translator, each with the SDK's
            // preprocessingCallback.
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
            fillActivityScore(messageModel);
            onMessageReceived(messageModel);
            AttachUploadManager.getInstance().upload(messageModel, preprocessingCallback);
            MessageTranslateManage.getInstance().preprocessSend(userUid, messageModel, translateEntity, preprocessingCallback);
        }

        @Override
        public void onSendSuccess(MsgBean msgBean) {
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
            // A successful send deletes the temp row keyed by chat id and client sequence, then
            // upserts the row with the server's state.
            DbManager.getInstance().messageTempDao().delete(new MessageTempEntity(messageModel.getChatId(), messageModel.getClientSeq()));
            fillActivityScore(messageModel);
            onMessageReceived(messageModel);
        }

        @Override
        public void onSendFailed(MsgBean msgBean, Throwable throwable) {
            // Failed sends are still upserted, so the bubble picks up the failed status carried by
            // msgBean.
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);

            fillActivityScore(messageModel);
            onMessageReceived(messageModel);
        }
    };
    /**
     * Registered per chat id in initView and removed in onDestroy.
     */
    public MessageReceiveListener messageReceiveListener = new MessageReceiveListener() {
        @Override
        public void onMessageReceived(MsgBean msgBean, String targetId) {
            // Events for other chats are dropped. Conversion and list update are posted with
            // runOnUiThread, because the adapter must only be touched on the UI thread.
            if (targetId.equals(chatId)) {
                runOnUiThread(() -> {
                    MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
                    onChatMessageReceived(messageModel);
                });
            }
        }
    };
    /**
     * The tips bar is made visible on every status change, including unknown statuses that leave
     * its text unchanged.
     */
    public final SimpleConnectListener connectListener = new SimpleConnectListener() {
        @Override
        public void onStatusChanged(int status) {
            // 连接状态监控
            mBinding.tvTips.setVisibility(View.VISIBLE);
            // Statuses 0 and 2 mark the chat disconnected, which makes saveUnreadMessages keep its
            // buffer. Status 1 marks it connected, calls the onSecureConnectReady hook and asks
            // the SDK to refresh this chat.
            switch (status) {
                case 0:
                    connected = false;
                    mBinding.tvTips.setText(StringUtils.getString(R.string.connect_connecting));
                    break;

                case 1:
                    connected = true;
                    mBinding.tvTips.setText(StringUtils.getString(R.string.chat_encrypted));
                    onSecureConnectReady();
                    OIM.getInstance().getMessageManager().refreshConnectedChat(chatId, isGroup);
                    break;

                case 2:
                    connected = false;
                    mBinding.tvTips.setText(StringUtils.getString(R.string.connect_error));
                    break;

                default:
                    break;

            }

        }
    };

    // 消息已读状态变更监听
    public ReadStatusChangedListener readStatusListener = new ReadStatusChangedListener() {
        @Override
        public void onReadStatusChanged(String fromUid, String targetId, int chatType, long readMsgId, long offInfo) {
            // Only this chat's events count; readMsgId is the server id of the message read.
            if (TextUtils.isEmpty(fromUid) || !targetId.equals(chatId)) {
                return;
            }
            // Each listed message whose server id equals the read id has its read count updated by
            // client sequence. The whole loop runs on the UI thread, where the adapter is changed.
            runOnUiThread(() -> {
                for (MessageModel model : messageList) {
                    if (String.valueOf(readMsgId).equals(model.getsMsgId())) adapter.updateReadCount(model.getClientSeq(), 1, 1);
                }
            });
        }
    };

    /**
     * Registered with OIMCenter per chat id in initView and removed in onDestroy. Full loads go
     * through onMessagesLoaded, and paged or reset loads go through onHistoryLoaded.
     */
    public HistoryMessageCallback historyCallback = new HistoryMessageCallback() {
        @Override
        public void onMessagesLoaded(List<MsgBean> result, int count) {
            // A count of zero or less keeps the previous historyCount.
            if (count > 0) {
                historyCount = count;
            }
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.srlMsg.setVisibility(View.VISIBLE);
            List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(result);
            // This is a full replacement. The converted list is diffed against messageList rather
            // than appended.
            updateMessageListDiff(messageModels);
        }

        @Override
        public void onLoadStart() {
            // The loading view replaces the list only when nothing is shown yet, so paging in
            // older messages keeps the current rows visible.
            if (adapter.getItemCount() == 0) {
                mBinding.loadingView.setVisibility(View.VISIBLE);
                mBinding.srlMsg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHistoryLoaded(List<MsgBean> result, boolean isDataReset) {
            mBinding.srlMsg.finishRefresh();
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.srlMsg.setVisibility(View.VISIBLE);
            List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(result);
            // A reset that returns nothing empties the adapter and stops, so there is nothing to
            // scroll to.
            if (isDataReset && result.isEmpty()) {
                adapter.clear();
                return;
            }
            // Rows already in messageList, by MessageModel.equals, are dropped so an overlapping
            // page is not shown twice.
            Iterator<MessageModel> iterator = messageModels.iterator();
            while (iterator.hasNext()) {
                MessageModel model = iterator.next();
                if (messageList.contains(model)) {
                    iterator.remove();
                }
            }
            // Older pages are prepended. For example, with 20 rows shown and 5 new ones, rows are
            // inserted at 0 to 4 and the old first row moves to index 5.
            messageList.addAll(0, messageModels);
            adapter.notifyItemRangeInserted(0, messageModels.size());
            // A reset jumps to the newest row. A page of older rows instead refreshes count+1 rows
            // starting at the old first row; for 5 inserted rows that is rows 5 to 10.
            if (isDataReset) {
                scrollToLatestMessage();
            } else {
                adapter.notifyItemRangeChanged(messageModels.size(), messageModels.size() + 1);
            }
            // After a jump-to-message entry, the latest messages load 800 ms later and the flag is
            // cleared, so this happens once per entry.
            if (comeInWithPosition) {
                mBinding.rvMsgData.postDelayed(() -> {
                    loadLatestMessages(true);
                    comeInWithPosition = false;
                }, 800L);
            }
        }
    };

    /**
     * With oldMsg set this is a resend and text and atObjList are ignored. Otherwise the text is
     * filtered, built into a message with its mentions, and given the pending quote.
     */
    public final void sendTextMessage(String text, ArrayList<HashMap<String, Object>> atObjList, MessageModel oldMsg) {
        if (oldMsg != null) {
            // With send translation on and a translate status other than 2, the message is reset
            // to status 1 and translate status 1 and goes through resendFailedMessage. In every
            // other case it is resent as a new message.
            if (isTranslateEnabled() && oldMsg.getTranslateStatus() != 2) {
                oldMsg.setMsgStatus(1);
                oldMsg.setTranslateStatus(1);
                resendFailedMessage(oldMsg);
            } else {
                resendAsNewMessage(oldMsg);
            }
        } else {
            text = TextFilter.filter(text);
            MessageModel textMessageModel = MessageModelBuilder.getInstance().buildTextMessage(text, atObjList);
            fillMessageBase(textMessageModel);
            // Only the quoted message's server id is stored, and the quote bar is closed once it
            // has been used.
            if (quoteModel != null) {
                textMessageModel.setQuoteID(quoteModel.getsMsgId());
                mBinding.chatBottomBar.closeQuote();
            }
            // With send translation on, the message is sent directly with status 1 and translate
            // status 1, and the model takes the client sequence from its bean so both agree. With
            // translation off, it is only cached through saveMessageLocal.
            if (isTranslateEnabled()) {
                textMessageModel.setMsgStatus(1);
                textMessageModel.setTranslateStatus(1);
                MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(textMessageModel);
                textMessageModel.setClientSeq(msgBean.getClientSeq());
                sendMessage(textMessageModel);
            } else {
                saveMessageLocal(textMessageModel);
            }
        }
    }

    /**
     * Drops the old row and stamps the current time, so the row comes back through the send
     * listener at the new time.
     */
    public final void resendFailedMessage(final MessageModel msg) {
        // 删除原消息
        removeMessageByClientSeq(msg.getClientSeq());
        // 重置时间，防止排序问题
        msg.setMsgTime(TimeUtils.currentTime());
        msg.setMsgStatus(1);

        // The same message is resent only when its upload status is not 1 and its translate status
        // is not 2. Otherwise resendAsNewMessage clears its server id and caches it again.
        if (msg.getUploadFileStatus() != 1 && msg.getTranslateStatus() != 2) {
            sendMessage(msg);
        } else {
            resendAsNewMessage(msg);
        }
    }

    /**
     * Quits the SDK conversation before finishing; showQuitTips uses this as its confirm action.
     */
    public final void leaveChat() {
        OIM.getInstance().getMessageManager().quitConversation(chatId, isGroup);
        finish();
    }

    // 加载外链列表
    public final void loadChatLinks() {
        // Link requests send chat type 2 for groups and 1 otherwise, while the schedule requests
        // send 1 and 0. linkAdapter must exist, which holds because this and initLinkArea both run
        // only when showLinks is true.
        HttpEngine.requestWithoutLifecycle(new ChatLinkGetListApi().setUserUid(userUid).setChatId(chatId).setChatType(isGroup ? 2 : 1),
            new SimpleHttpCallback<HttpData<ChatLinkGetListApi.Response>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<ChatLinkGetListApi.Response> result) {
                    // Server links are appended after the entries already present, which after
                    // initLinkArea is the add item.
                    if (result.getData() != null) {
                        List<ChatLinkGetListApi.ChatLinkDTO> items = result.getData().getList();
                        if (items != null) {
                            for (ChatLinkGetListApi.ChatLinkDTO dto : items) {
                                chatLinks.add(new ChatLinkRvAdapter.ChatLinkVO(dto));
                            }
                            refreshLinkPopup();
                        }

                        // The setting item is shown or removed according to the server flag even
                        // when the link list is null; the strip is then fully redrawn.
                        setSettingLinkVisible(result.getData().isShowSetting());
                        linkAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Creates the adapter over chatLinks with 10-unit spacing, a last divider and a transparent
     * divider colour.
     */
    public final void initLinkArea() {
        // 创建外链适配器
        linkAdapter = new ChatLinkRvAdapter(chatLinks);
        linkAdapter.setOnItemClickListener(this::onChatLinkItemClick);
        mBinding.rvLink.setAdapter(linkAdapter);
        XLinearBuilder builder = new XLinearBuilder(this);
        mBinding.rvLink.addItemDecoration(
            builder.setSpacing(10.0F)
                .setShowLastLine(true)
                .setColor(0)
                .build());

        // The add item goes first, so the setting item inserted later at index 1 sits right after
        // it.
        chatLinks.add(addLinkVO);
        linkAdapter.notifyDataSetChanged();
    }

    /**
     * Positions with no item are ignored; the adapter argument is not used, and linkAdapter is
     * queried instead.
     */
    public final void onChatLinkItemClick(BaseQuickAdapter adapter, View view, int position) {
        ChatLinkRvAdapter.ChatLinkVO vo = linkAdapter.getItemOrNull(position);
        if (vo != null) {
            openChatLink(position, vo);
        }
    }

    /**
     * Runs on every global layout of the decor view and infers the soft keyboard from changes in
     * visible height. Example: the first pass records 2200; the keyboard opening gives 1400, so
     * the height is 800; returning to 2200 after 1400 asks the bottom bar to hide its keyboard
     * panel.
     */
    public final void onKeyboardLayoutChanged() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame excludes the area covered by the keyboard, so its height drops while
        // the keyboard is open.
        int windowHeight = rect.height();

        // lastWindowHeight is set only on the first pass, so every later pass compares against
        // that first height.
        if (lastWindowHeight == 0) {
            lastWindowHeight = windowHeight;
            // 软键盘弹起高度
        } else if (lastWindowHeight != windowHeight) {
            // Any height differing from the first is treated as keyboard-open, and the difference
            // is kept for the long-press menu.
            softKeyboardHeight = lastWindowHeight - windowHeight;
            System.out.println("SoftKeyboard height = " + softKeyboardHeight);
            // 软键盘收起
        } else if (windowHeight > lastVisibleHeight) {
            // Reached when the height is back to the first value and larger than on the previous
            // pass, that is, the keyboard has just closed.
            System.out.println("软键盘消失");
            if (mBinding != null && mBinding.chatBottomBar != null) {
                mBinding.chatBottomBar.tryHideKeyboardPanel();
            }
        }

        // 保存最新状态
        lastVisibleHeight = windowHeight;
    }

    @Override
    public void onResume() {
        // The send-translation config and its icon are re-read on every resume, so changes made
        // while this screen was hidden are shown.
        super.onResume();
        refreshTranslateIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback is paused, not stopped, when the screen leaves the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-entry reads only the jump flag and target from the new intent; chat id, name and
        // avatar stay as set by initView. Any later loadLatestMessages refreshes the list.
        comeInWithPosition = intent.getExtras().getBoolean("isComeInWithPosition", false);
        if (comeInWithPosition) {
            jumpMessageModel = (MessageModel) intent.getExtras().getSerializable("jumpMessageModel");
        }
        loadLatestMessages(true);
    }

    /**
     * Reads this chat's send-translation config; the translator icon is green only when a config
     * exists and has translation open.
     */
    public final void refreshTranslateIcon() {
        translateEntity = TranslateManager.getInstance().getRealtimeTranslateConfig(userUid, chatId); // 加载发送消息翻译配置

        if (mBinding != null && mBinding.chatBottomBar != null) { // 更新发送消息是否需要翻译图标
            if (translateEntity != null && translateEntity.isOpenTranslate()) {
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator_green);
            } else {
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator);
            }
        }
    }

    /**
     * Hook called when the connection reaches status 1 and when the link editor asks for a
     * refresh; it is empty here.
     */
    public void onSecureConnectReady() {
    }

    /**
     * 获取当前用户在群内的角色
     */
    public abstract int getGroupMemberRole();

    // ========================= 抽象方法：子类必须实现 =========================

    /**
     * 加载最新消息列表
     */
    public abstract void loadLatestMessages(boolean refreshUI);

    public boolean canSendMessage() {
        // 可用于消息拦截
        return true;
    }

    /**
     * 底部菜单点击事件
     *
     * @param key 1000：图片视频  1001、1002：视频、语音通话  1003：文件  1004：收藏  1006：翻译设置
     */
    public final void onBottomMenuClick(int key) {
        // Any key other than these six, 1005 included, is ignored.
        if (key == 1000) {
            selectImageVideo();
        } else if (key == 1001) {
            startCall(true);
        } else if (key == 1002) {
            startCall(false);
        } else if (key == 1003) {
            selectAndUploadFile();
        } else if (key == 1004) {
            openCollectList();
        } else if (key == 1006) {
            TranslateSettingActivity.start(this, chatId);
        }
    }

    public void openCollectList() {
        // The collect list is opened by class name and receives this chat's id and type.
        Intent intent = IntentUtil.createIntent("com.melvavel.im.mine.activity.CollectListActivity");
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    /**
     * 点击聊天设置按钮事件
     */
    public abstract void onMoreClick();

    /**
     * 输入框触发 @ 选择
     */
    public abstract void showAtPicker();

    /**
     * 图片/视频选择
     */
    public void selectImageVideo() {
        // The album opens only after the server grants UPIMAGEVIDEOFILE; a denial shows a toast.
        checkUserAuthority(this::pickMediaFromAlbum, "UPIMAGEVIDEOFILE");
    }

    public void selectAndUploadFile() {
        // The file picker opens only after the server grants UPFILE.
        checkUserAuthority(this::launchFileSelector, "UPFILE");
    }

    public void onAtPicked(MessageAtPickerPopup.AtPickerVO atItem) {
        if (atItem == null) {
            return;
        }
        mBinding.chatBottomBar.insertMentionWithDelete(atItem.getUserId(), atItem.getNickname(), false);
    }

    /**
     * 发起视频或语音通话
     */
    public abstract void startCall(boolean isVideo);

    /**
     * 处理扩展消息类型，返回 true 表示已处理
     */
    public abstract boolean handleExtraMessage(MessageModel model);

    public abstract void onMessageDetail(MessageModel model);

    public abstract void onCustomMessageClick(MessageModel model);

    public abstract void onSenderClick(MessageModel model);

    public abstract void onAvatarLongPress(View v, MessageModel msg);

    /**
     * Clearing the field lets the next showChatEndedTips build a fresh popup.
     */
    public void dismissTipsPopup() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    /**
     * Quote and input are cleared first, so the draft saved when confirm finishes the activity is
     * empty. The popup cannot be closed by back or an outside touch.
     */
    public void showChatEndedTips(String text) {
        mBinding.chatBottomBar.closeQuote();
        mBinding.chatBottomBar.clearInput();
        if (tipsPopup != null) {
            tipsPopup.setContent(text);
            return;
        }

        // The title is passed as an empty string; only the content text is shown.
        tipsPopup = new TipsPopup(this, "", text);
        tipsPopup.setOnConfirmClickListener(this::finish);
        new XPopup.Builder(this).hasNavigationBar(false)
            .dismissOnBackPressed(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE).asCustom(tipsPopup).show();
    }

    /**
     * Any chat-ended tip is closed and the input cleared before either branch runs.
     */
    public void showQuitTips(String text, boolean retainOneActivity) {
        dismissTipsPopup();

        mBinding.chatBottomBar.clearInput();
        // With retainOneActivity no popup appears, and the screen leaves at once through
        // exitChatAndFinishOthers.
        if (retainOneActivity) {
            exitChatAndFinishOthers();
            return;
        }

        QuitTipsPopup popup = new QuitTipsPopup(this, text);
        popup.setOnConfirmClickListener(this::leaveChat);
        new XPopup.Builder(this).hasNavigationBar(false)
            .dismissOnBackPressed(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE).asCustom(popup).show();
    }

    /**
     * 定时删除：删除数据库及列表中早于指定时间的消息
     */
    public void deleteScheduledMessages(long chatClearTime, long clearSchedule) {

        // A value of -1 in either argument means no delete.
        if (chatClearTime == -1L || clearSchedule == -1L) {
            return;
        }
        LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, deleteStartTime= " + chatClearTime);

        // The database delete runs first on the calling thread, and its result is only logged.
        boolean deleteResult = OIM.getInstance().getMessageManager().deleteMessagesBefore(chatId, chatClearTime);
        LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, delete database success= " + deleteResult);

        // 找到最后一条不晚于删除时间的消息位置
        int deleteIndex = -1;
        // Finds the last index whose time is not newer than chatClearTime, relying on messageList
        // being in ascending time. For example, times 100, 200, 300 with a clear time of 250 give
        // index 1, so only 300 is kept. If every row is older, all rows are dropped; if the first
        // row is newer, nothing changes.
        for (int i = 0; i < messageList.size(); i++) {
            MessageModel message = messageList.get(i);
            if (message.getMsgTime() > chatClearTime) {
                deleteIndex = i - 1;
                break;
            }
            deleteIndex = i;
        }

        if (deleteIndex >= 0) {
            // The kept tail is diffed in, so the adapter receives removals for the older rows
            // instead of a full reset.
            List<MessageModel> remainingMsgList = new CopyOnWriteArrayList<>(messageList.subList(deleteIndex + 1, messageList.size()));
            LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, remainingMsgList, newListSize= " + remainingMsgList.size());
            updateMessageListDiff(remainingMsgList);
        }

    }

    /**
     * Used when the chat must be left entirely: it may quit the conversation, then closes every
     * activity except the main one.
     */
    public void exitChatAndFinishOthers() {
        // For chat id 100002 the conversation is not quit; the other activities are still
        // finished.
        if (!"100002".equals(chatId)) {
            OIM.getInstance().getMessageManager().quitConversation(chatId, isGroup);
        }
        // Matching is by simple class name, so every activity not named MainActivity is finished,
        // this one included.
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Wires the views and adapter callbacks. It dereferences adapter and layoutManager, and
     * linkAdapter when showLinks is true, so initView must already have built them.
     */
    @Override
    public void onEvent() {
        // 监听下拉加载
        mBinding.srlMsg.setOnRefreshListener(this::onRefreshLoadMore);

        // 输入区域回调
        mBinding.chatBottomBar.setCallback(new ChatBottomBar.ChatBottomBarCallback() {
            @Override
            public void onMentionRequested() {
                showAtPicker();
            }

            @Override
            public void onSendMessage(String text, ArrayList<HashMap<String, Object>> atObjList) {
                // Whitespace-only text shows a toast. canSendMessage then lets a subclass block
                // the send before anything is built.
                if (TextUtils.isEmpty(text.trim())) {
                    ToastUtil.show(R.string.chat_message_toast_empty);
                    return;
                }
                // A null oldMsg marks this as a new text message rather than a resend.
                if (!canSendMessage()) {
                    return;
                }
                sendTextMessage(text, atObjList, null);
            }

            @Override
            public void onStickerSelected(StickersBean stickers) {
                if (stickers == null) {
                    return;
                }
                sendStickerMessage(stickers);
            }

            @Override
            public void onQuoteCleared() {
                quoteModel = null;
            }

            @Override
            public void onEmojiSearchRequested() {
                showStickersSearch();
            }

            @Override
            public void onAudioSent(String path) {
                // Voice messages are sent straight through sendMessage, unlike typed text and
                // stickers, which are cached through saveMessageLocal. A missing file is skipped,
                // and errors are printed and dropped.
                if (!canSendMessage()) {
                    return;
                }
                try {
                    if (new File(path).exists()) {
                        MessageModel voiceMessageModel = MessageModelBuilder.getInstance().buildVoiceMessage(path);
                        sendMessage(voiceMessageModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Menu keys from the bottom bar are dispatched by onBottomMenuClick.
        mBinding.chatBottomBar.setOnChatBottomMenuClickListener(this::onBottomMenuClick);

        // 多选监听
        adapter.setOnMultiSelectCountChangeListener(this::onMultiSelectCountChanged);

        // 消息列表交互事件
        adapter.setOnMsgActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onMsgClick(int position, int innerViewId, int clickType, boolean isChecked, String extData) {
                LogUtils.dTag("BaseChatActivity", "onMsgClick:-------> " + position + "------------------>" + innerViewId + "------------------>" + clickType);
                // Positions with no message, for example after the list has changed, end the
                // click.
                MessageModel item = adapter.getMessageAt(position);
                if (item == null) {
                    return;
                }

                // clickType selects the gesture: 1 is the resend prompt, 0 a tap whose target is
                // chosen by innerViewId, and the other cases follow.
                switch (clickType) {
                    case 1:
                        onResendClick(item);
                        break;
                    case 0:
                        // Inner views 1, 2 and 500 open the media preview, and 500 first swaps in
                        // the quoted message.
                        switch (innerViewId) {
                            case 1:
                            case 2:
                            case 500:
                                loadMessageContext(innerViewId, item);
                                break;
                            case 4:
                                playVoiceMessage(item, true);
                                break;
                            case 5:
                                // The file screen, or the re-upload prompt, opens only when the
                                // message has content.
                                if ((MsgFileContent) item.getMessageTypeBaseModel() != null) {
                                    openFileMessage(item);
                                }
                                break;
                            case 6:
                                // 非多选模式下才查看详情
                                if (!adapter.isMultiSelectMode()) {
                                    onMessageDetail(item);
                                }
                                break;
                            case 16:
                                onCustomMessageClick(item);
                                break;
                            case MsgBean.TYPE_MERGE_FORWARD:
                                openForwardDetail(item);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // The checkbox state is mirrored in pendingTranslateMessages, keyed by
                        // client sequence.
                        updatePendingTranslateMessage(item, isChecked);
                        break;
                    case 4:
                        onSenderClick(item);
                        break;
                    case 5:
                        getGroupMemberRole();
                        break;
                    case 6: // 聊天外链
                        // Links inside a message open with the tapped URL, and the message's
                        // client sequence is used as the id.
                        ChatLinkActivity.start(ActivityUtils.getTopActivity(), 1, extData, "" + item.getClientSeq());
                        break;
                    case 8:
                        // On an own message with status 3 this re-dispatches as clickType 1, the
                        // resend prompt; any other message retries translation.
                        if (item.isMeSend() && item.getMsgStatus() == 3) {
                            onMsgClick(position, -1, 1, false, null);
                        } else {
                            onTranslateClick(item); // 翻译失败-重试翻译
                        }
                        break;
                    case 9:
                        // 群活动
                        Pair<Boolean, Pair<Long, Long>> pair = getActivityScoreInfo();
                        // Opens only when the subclass enables activity scores, and passes the
                        // first score.
                        if (pair.first.booleanValue()) {
                            GroupActiveConfigActivity.startWithScore(BaseChatActivity.this, pair.second.first.longValue());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onResendClick(MessageModel item) {
                // The popup is shown before its listener is set; the listener is still in place
                // when the user confirms, and confirming resends through routeMessageByType.
                MessageResendConfirmPopup messageResendConfirmPopup = new MessageResendConfirmPopup(BaseChatActivity.this);
                new XPopup.Builder(BaseChatActivity.this).hasNavigationBar(false).asCustom(messageResendConfirmPopup).show();
                messageResendConfirmPopup.setOnConfirmClickListener(() -> resendMessage(item));
            }

            private void resendMessage(MessageModel msg) {
                routeMessageByType(msg);
            }
        });

        // Game sticker bubbles report here so their final result can be shown after a delay.
        adapter.setOnGameMsgListener(gameMsgListener);

        adapter.setOnLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            @Override
            public void onAvatarLongClick(View v, int position) {
                LogUtils.dTag("BaseChatActivity", "onAvatarLongClick:-------> " + position);
                MessageModel msg = adapter.getMessageAt(position);
                if (msg != null) {
                    onAvatarLongPress(v, msg);
                }
            }

            @Override
            public void onBubbleLongClick(int adapterPosition, View targetView, int itemPosition, BaseMessageHolder holder) {
                // The message is found by itemPosition, but the menu and its later actions use
                // adapterPosition.
                MessageModel item = adapter.getMessageAt(itemPosition);
                if (item == null) {
                    return;
                }

                // 判断是否可以撤回
                boolean canCheckForRecall = item.getMsgStatus() != 3 && item.getMsgStatus() != 1 && item.getMsgStatus() != 4;

                // Recall is offered only for own messages whose status is not 1, 3 or 4 and that
                // are still inside the recall window. MessageMenu is set up for this message; if
                // it ends with no items, no popup appears.
                MessageMenu.getInstance().init(adapterPosition, item, showLinks)
                    .setRecallEnabled(adapterPosition, showRecallOption(item, canCheckForRecall))
                    .setTranslateShown(isTranslateShown(item))
                    .setTranslateEnabled(isTranslatableText(item), isTranslateShown(item));

                if (!MessageMenu.getInstance().hasItems()) {
                    return;
                }

                boolean keyboardShown = KeyBoardUtils.isSoftInputShown(BaseChatActivity.this);
                // The keyboard state and last keyboard height go to the popup together with the
                // holder of the pressed bubble.
                MessageMenuPopUp menuPopUp = new MessageMenuPopUp(BaseChatActivity.this, adapterPosition, item.isMeSend(),
                    isGroup, getGroupMemberRole(), keyboardShown, softKeyboardHeight, holder);

                menuPopUp.setBubbleBgColor(ColorUtils.getColor(com.melvavel.base.R.color.color_2E3033_C2C5CC))
                    .setArrowHeight(XPopupUtils.dp2px(BaseChatActivity.this, 9.0F))
                    .setArrowWidth(XPopupUtils.dp2px(BaseChatActivity.this, 18.0F));

                // The popup is stored in MessageMenu, so removeMessageById can close it when its
                // message is recalled.
                MessageMenu.getInstance().setPopup(menuPopUp);
                menuPopUp.setOnMenuClickListener((menuHolder, action) -> onMenuAction(itemPosition, menuHolder, action));
                // 菜单显示时禁用消息列表触摸
                mBinding.chatBottomBar.setEnableRecyclerViewTouch(false);
                // The shared popupBuilder anchors the menu at the pressed view, and the popup is
                // destroyed on dismiss. List touches are re-enabled 1000 ms later whether or not
                // the menu is still open.
                popupBuilder.atView(targetView).isViewMode(true).isDestroyOnDismiss(true)
                    .asCustom(menuPopUp)
                    .show();
                // 1秒后恢复触摸
                mBinding.chatBottomBar.postDelayed(this::enableRecyclerViewTouch, 1000L);
            }

            private void enableRecyclerViewTouch() {
                mBinding.chatBottomBar.setEnableRecyclerViewTouch(true);
            }

            private void onMenuAction(int adapterPosition, BaseMessageHolder holder, int action) {
                // Action 295 is handled before the message lookup: it selects this row, hides the
                // keyboard and switches the screen to multi-select.
                if (action == 295) {
                    // 进入多选
                    adapter.selectSingleMessage(adapterPosition);
                    KeyboardUtils.hideSoftInputByToggle(BaseChatActivity.this);
                    setMultiSelectMode(true);
                    return;
                }

                LogUtils.dTag("BaseChatActivity", "onMenuClick:-------> " + adapterPosition + "   action:  " + action);
                // The lookup uses adapterPosition, the same index given to MessageMenu.init.
                MessageModel item = adapter.getMessageAt(adapterPosition);
                if (item == null) {
                    return;
                }
                switch (action) {
                    case 296:
                        showTextOptionsPopup(item);
                        break;
                    case 297:
                        onTranslateClick(item);
                        break;
                    case 289:
                        // Action 289 copies the holder's full content text, while 305 copies only
                        // the selected part.
                        copyMessageText(holder.getContentText());
                        break;
                    case 290:
                        // 选择转发聊天对象
                        openContactsForShare(item);
                        break;
                    case 291:
                        showDeleteConfirm(false, item, null);
                        break;
                    case 292: // 撤回
                        showWithdrawConfirm(item);
                        break;
                    case 293:
                        setQuoteMessage(item);
                        break;
                    case 294:
                        collectMessage(item);
                        break;
                    case 304:
                        resetTranslateStatus(item);
                        break;
                    case 305:
                        copyMessageText(holder.getSelectedText());
                        break;
                    case 306:
                        collectStickerMessage(item);
                        break;
                    case 307:
                        openStickerPackage(item);
                        break;
                    case 308: {
                        // Action 308 shows a tip and replays the voice 2000 ms later on
                        // earHandler, which is created on first use and cleared in onDestroy.
                        ToastUtil.show(getString(R.string.chat_message_menu_ear_tips));
                        if (earHandler == null) {
                            earHandler = new Handler(getMainLooper());
                        }
                        earHandler.postDelayed(() -> playVoiceOnLongPress(item), 2000L);
                        break;
                    }
                    default:
                        break;
                }
            }

            private void playVoiceOnLongPress(MessageModel messageModel) {
                // A replay that fires after the screen is finishing or destroyed does nothing.
                if (!isFinishing() && !isDestroyed()) {
                    playVoiceMessage(messageModel, false);
                }
            }
        });

        // Each message the adapter reports goes through markMessageRead, which may buffer its read
        // id for the next flush.
        adapter.setOnMsgUnReadCounter(this::markMessageRead);

        // 监听 RecyclerView 的滚动状态
        mBinding.srlMsg.setNestedScrollingEnabled(false);
        // atBottom and the scroll button follow whether the last visible row is the adapter's last
        // item. For example, with 50 items, a last visible row of 49 counts as the bottom and 48
        // does not.
        mBinding.rvMsgData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                atBottom = mBinding.rvMsgData.canScrollVertically(1);
                // 判断是否滚动到最底部
                if (layoutManager.findLastVisibleItemPosition() != adapter.getItemCount() - 1) {
                    atBottom = false;
                    mBinding.scrollBottomIv.setVisibility(View.VISIBLE);
                } else {
                    atBottom = true;
                    mBinding.scrollBottomIv.setVisibility(View.GONE);
                }
            }
        });

        click(mBinding.scrollBottomIv, this::onScrollBottomClick);

        click(mBinding.ivChatSchedule, this::onScheduleClick);

        // Links are fetched only when the strip is shown, but the link buttons are wired either
        // way.
        if (showLinks) {
            loadChatLinks();
        }

        click(mBinding.btLinkAdd, this::onLinkAddClick);
        click(mBinding.btNetworkDetection, this::onNetworkDetectionClick);
        click(mBinding.btLinkSetting, this::onLinkSettingClick);

        // 返回
        click(mBinding.headerLeftBackIv, this::onBackClick);

        // 聊天设置
        click(mBinding.ivChatSetting, this::onChatSettingClick);

        // 多选相关
        click(mBinding.mergeForwardTv, this::onMergeForwardClick);
        click(mBinding.singleForwardTv, this::onSingleForwardClick);
        click(mBinding.deleteTv, this::onDeleteClick);
        click(mBinding.tvCancel, this::onCancelMultiClick);
        // Besides the listeners wired here, onEvent registers this chat's upload listener, so
        // finished attachments are merged into the list through refreshMessageOnUi. It also
        // observes two LiveDataBus keys with this activity as lifecycle owner, so those observers
        // stop with the activity.
        click(mBinding.tvMultiple, this::onMultiSelectAllClick);

        // 附件上传回显监听
        AttachUploadManager.getInstance().addUploadListener(chatId, this::onAttachUploadedMessage);

        // 翻译菜单显示
        mBinding.chatBottomBar.setMenuVisible(1006, SpManager.translateEnabled);

        // 订阅翻译配置变化
        LiveDataBus.getInstance().with("updateTranslateSwitch").observe(this, this::onTranslateSwitchUpdated);
        // The config-change event carries the id of the changed chat as its value.
        LiveDataBus.getInstance().with("updateChatSendTranslateConfig").observe(this, value -> onSendTranslateConfigUpdated((String) value));
    }

    /**
     * Only a change for this chat refreshes the icon; null or empty ids are ignored.
     */
    public final void onSendTranslateConfigUpdated(String changedChatId) {
        if (TextUtils.isEmpty(changedChatId)) {
            return;
        }
        if (!changedChatId.equals(chatId)) {
            return;
        }

        refreshTranslateIcon();   // 更新发送消息是否需要翻译图标
    }

    public final void onTranslateSwitchUpdated(Object o) {
        mBinding.chatBottomBar.setMenuVisible(1006, SpManager.translateEnabled);
    }

    /**
     * Send translation needs a config for this chat, with translation open, and the global switch
     * on; all three are checked on every call.
     */
    public boolean isTranslateEnabled() {
        return translateEntity != null && translateEntity.isOpenTranslate() && SpManager.translateEnabled;
    }

    public final void onChatSettingClick(View v) {
        onMoreClick();
    }

    public final void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void onMergeForwardClick(View v) {
        forwardSelectedMessages(true);
    }

    public final void onSingleForwardClick(View v) {
        forwardSelectedMessages(false);
    }

    public final void openForwardDetail(MessageModel message) {
        ForwardDetailActivity.startRoot(this, chatId, message.getClientSeq(), isGroup);
    }

    public final void onScrollBottomClick(View v) {
        // In jump mode the list is cleared and a reset history load runs, which ends by scrolling
        // to the newest row. Otherwise it only scrolls and hides the button.
        if (comeInWithPosition) {
            adapter.clear();
            loadHistoryMessages(true, null);
        } else {
            mBinding.rvMsgData.scrollToPosition(messageList.size() - 1);
            mBinding.scrollBottomIv.setVisibility(View.GONE);
            atBottom = true;
        }
    }

    public final void onScheduleClick(View v) {
        showScheduleDeleteDialog();
    }

    public final void showScheduleDeleteDialog() {
        // The three day options are always listed; the fourth, close, appears only while schedule
        // delete is on.
        String[] optionTexts = new String[scheduleDeleteEnabled ? 4 : 3];
        optionTexts[0] = getString(R.string.chat_manage_schedule_delete_day, "1");
        optionTexts[1] = getString(R.string.chat_manage_schedule_delete_day, "7");
        optionTexts[2] = getString(R.string.chat_manage_schedule_delete_day, "30");

        if (scheduleDeleteEnabled) {
            optionTexts[3] = getString(R.string.chat_manage_schedule_delete_close);
        }

        new XPopup.Builder(BaseChatActivity.this)
            .isDarkTheme(true)
            .hasShadowBg(Boolean.TRUE)
            .moveUpToKeyboard(Boolean.FALSE)
            .isCoverSoftInput(Boolean.TRUE)
            .asBottomList("", optionTexts, null, -1, this::setScheduleDeleteOption,
                R.layout.pop_bottom_list,
                R.layout.pop_bottom_list_item)
            .show();
    }

    /**
     * @param which 点击位置
     * @param text  点击文本
     */
    public final void setScheduleDeleteOption(int which, String text) {
        int day;
        // Positions 0 to 2 map to 1, 7 and 30 days. Position 3, the close option, and any other
        // position map to 0.
        switch (which) {
            case 0: // 1天
                day = 1;
                break;
            case 1: // 7天
                day = 7;
                break;
            case 2: // 30天
                day = 30;
                break;
            default:
                day = 0;
                break;
        }
        setScheduleDeleteDays(day);
    }

    public final void setScheduleDeleteDays(int days) {
        // Here the chat type is 1 for groups and 0 otherwise.
        HttpEngine.requestWithoutLifecycle(new ScheduleSetInfoApi().setUserUid(userUid)
                .setChatId(chatId)
                .setDays(days)
                .setChatType(isGroup ? 1 : 0),
            new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.handle(e);
                }

                @Override
                public void onSucceed(HttpData<String> stringHttpData) {
                    ToastUtil.show(R.string.set_success);
                    // The local flag changes only after the server accepts; 0 days turns it off.
                    scheduleDeleteEnabled = days != 0;
                }
            });
    }

    public final void onLinkSettingClick(View v) {
        showLinkSettingPopup();
    }

    public final void onLinkAddClick(View v) {
        showChatLinkEditor(null, null);
    }

    public boolean isLinkAreaVisible() {
        return true;
    }

    public void updateLinkArea() {
        // With the default true, the placeholder is hidden and the add and setting buttons are
        // shown; a subclass returning false reverses this.
        if (isLinkAreaVisible()) {
            mBinding.viewLinkHolder.setVisibility(View.GONE);
            mBinding.btLinkAdd.setVisibility(View.VISIBLE);
            mBinding.btLinkSetting.setVisibility(View.VISIBLE);
        } else {
            mBinding.viewLinkHolder.setVisibility(View.VISIBLE);
            mBinding.btLinkAdd.setVisibility(View.GONE);
            mBinding.btLinkSetting.setVisibility(View.GONE);
        }
    }

    public void setSettingLinkVisible(boolean visible) {
        // Hiding removes the item and redraws even if it was not in the list.
        if (!visible) {
            chatLinks.remove(settingLinkVO);
            linkAdapter.notifyDataSetChanged();
            refreshLinkPopup();
        } else {
            if (!chatLinks.contains(settingLinkVO)) {
                // Index 1 puts the item after the add button; the list must already hold at least
                // one item, or add(1, …) throws.
                chatLinks.add(1, settingLinkVO);
                linkAdapter.notifyDataSetChanged();

                refreshLinkPopup();
            }
        }
    }

    public final void loadScheduleInfo() {
        // This request runs once from initView and only reads the schedule state; failures go to
        // the shared HTTP error handler.
        HttpEngine.requestWithoutLifecycle(new ScheduleGetInfoApi().setUserUid(userUid)
                .setChatId(chatId)
                .setChatType(isGroup ? 1 : 0),
            new SimpleHttpCallback<HttpData<ScheduleGetInfoApi.Response>>(new HttpListener<>()) {
                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.handle(e);
                }

                @Override
                public void onSucceed(HttpData<ScheduleGetInfoApi.Response> result) {
                    // Only a 200 code with non-negative days updates the flag; any other reply
                    // leaves the previous value.
                    if (result != null && result.getCode() == 200) {
                        if (result.getData() != null && result.getData().getDays() >= 0) {
                            int day = result.getData().getDays();
                            scheduleDeleteEnabled = day != 0;
                        }
                    }

                }
            });
    }

    /**
     * Used for both full-text and selected-text copies from the long-press menu.
     */
    public final void copyMessageText(String text) {
        ClipboardUtils.copyText(text);
        ToastUtil.show(R.string.copy_success);
    }

    public final void playVoiceMessage(MessageModel model, boolean isClick) {
        MsgVoiceContent content = (MsgVoiceContent) model.getMessageTypeBaseModel();
        // A tap on a voice that is already playing stops it. A tap on another voice just starts
        // it, while a long-press replay (isClick false) first stops any current playback.
        if (isClick && content.isPlaying()) {
            // 再次点击正在播放的语音则停止
            VoicePlayer.getInstance().stop();
            content.setPlaying(false);
        } else {
            if (!isClick) {
                VoicePlayer.getInstance().stop();
                content.setPlaying(false);
            }
            // path.second is passed to the player, and the client sequence string identifies this
            // clip in the callbacks.
            Pair<String, String> path = MessageExtUtils.getMediaPaths(model);
            content.setPlaying(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onProgress(String clientSeq, int progress) {

                }

                @Override
                public void onComplete(String clientSeq) {
                    MsgVoiceContent content = (MsgVoiceContent) model.getMessageTypeBaseModel();
                    content.setPlaying(false);
                    // When playback ends, a received voice is marked read both locally and in the
                    // SDK by client sequence; own voices only lose the playing flag.
                    if (!model.isMeSend()) {    // 自己发的语音消息不需要改为已读状态
                        model.setRead(true);
                        content.setRead(true);
                        OIM.getInstance().getMessageManager().updateReadStatus(chatId, model.getClientSeq(), 1);
                    }

                    adapter.notifyMessageChanged(model);
                }

                @Override
                public void onStart(String clientSeq) {
                    ((MsgVoiceContent) model.getMessageTypeBaseModel()).setPlaying(true);
                    adapter.notifyMessageChanged(model);
                }
            }, "" + model.getClientSeq(), path.second, this, isClick);
            // 记录已读
            final String fpMsgId = model.getsMsgId();
            // Starting playback also buffers the server id as read, once per id, for the next
            // periodic flush.
            if (!unreadMsgIds.contains(fpMsgId)) {
                unreadMsgIds.add(fpMsgId);
            }
        }
        LogUtils.dTag("BaseChatActivity", "更新语音消息状态: ----->" + model);
        adapter.notifyMessageChanged(model);
    }

    public final void onAttachUploadedMessage(final MessageModel msg) {
        refreshMessageOnUi(msg);
    }

    public final void sendMessage(MessageModel messageModel) {
        // Stamps chat id, chat type, status 1 and a client sequence if missing, then hands the
        // bean to the SDK, whose send listener later upserts the row.
        fillMessageBase(messageModel);

        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().sendMessage(msgBean);
    }

    public final void resendAsNewMessage(MessageModel msg) {
        // The old row is removed, and the message is cached again with the same client sequence
        // but no server id, a fresh time and status 1.
        removeMessageByClientSeq(msg.getClientSeq());

        // Game stickers of type 1 and 2 get a new random result with -1 as the third field, and
        // the adapter drops its animation key for this client sequence. Other game types keep
        // their content; errors are printed and the resend continues.
        if (21 == msg.getMessageType() && msg.getMessageTypeBaseModel() != null && msg.getMessageTypeBaseModel() instanceof MsgGameStickersContent) {
            try {
                MsgGameStickersContent gameContent = (MsgGameStickersContent) msg.getMessageTypeBaseModel();
                MsgGameStickersContent newContent = null;
                // 游戏表情重发时重新生成结果
                if (1 == gameContent.getGameType()) {
                    newContent = new MsgGameStickersContent(gameContent.getGameType(), "" + GameEmojiUtil.randomDice(), "-1");
                } else if (2 == gameContent.getGameType()) {
                    newContent = new MsgGameStickersContent(gameContent.getGameType(), "" + GameEmojiUtil.randomFinger(), "-1");
                }
                if (newContent != null) {
                    msg.setMessageTypeBaseModel(newContent);
                    if (adapter != null) {
                        adapter.removeStickerAnimKey(msg.getClientSeq());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        msg.setsMsgId("");
        msg.setMsgStatus(1);
        msg.setMsgTime(TimeUtils.currentTime());
        saveMessageLocal(msg);
    }

    /**
     * Unlike sendMessage, this only caches the message through the SDK's cacheMessage. It is used
     * for unsent text, stickers and resends.
     */
    public final void saveMessageLocal(MessageModel messageModel) {
        fillMessageBase(messageModel);

        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().cacheMessage(msgBean);
    }

    public final void scheduleGameStickerRefresh(final String gameStickersId, MessageModel message) {
        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
        }
        // Each game sticker bubble schedules a refresh 3100 ms later on delayHandler, which is
        // created on first use and cleared in onDestroy.
        delayHandler.postDelayed(() -> refreshGameStickerMessage(message), 3100L);
    }

    public Handler delayHandler = null;
    public final ChatListExtAdapter.OnGameMsgListener gameMsgListener =
        (gameStickersId, message) -> scheduleGameStickerRefresh(gameStickersId, message);

    /**
     * Runs 3100 ms after a game sticker is shown. It stores the result as final and replaces the
     * row, unless the screen is finishing or destroyed.
     */
    public final void refreshGameStickerMessage(MessageModel messageModel) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        MsgGameStickersContent gameContent = (MsgGameStickersContent) messageModel.getMessageTypeBaseModel();
        // Status "1" with display result and type copied from the real ones makes the bubble show
        // the actual outcome.
        gameContent.setStatus("1");
        gameContent.setDisplayResult(gameContent.getResult());
        gameContent.setDisplayType(gameContent.getGameType());
        messageModel.setMessageTypeBaseModel(gameContent);

        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);

        // The bean's game content is rebuilt from the updated values, and its content is written
        // to the SDK store by client sequence.
        msgBean.setmGameStickersMsgContent(GameStickersMsgContent.obtain(gameContent.getGameType(), gameContent.getResult(), gameContent.getStatus()));
        OIM.getInstance().getMessageManager().updateMessageContent(messageModel.getChatId(), messageModel.getClientSeq(), msgBean.getContent());
        updateMessageOnUi(messageModel);
    }

    public synchronized void updateMessageOnUi(MessageModel msg) {
        if (msg == null) {
            return;
        }

        // Messages with neither a server id nor a client sequence are ignored. A chat id mismatch
        // is checked only when both ids are non-empty, so an empty id on either side passes.
        if (msg.getsMsgId() == null && TextUtils.isEmpty(msg.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msg.getChatId())) {
            if (!chatId.equals(msg.getChatId())) {
                return;
            }
        }
        runOnUiThread(() -> updateMessageOnAdapter(msg));
    }

    /**
     * Same guards as updateMessageOnUi, but the row is upserted rather than replaced, so a message
     * not yet listed is added.
     */
    public synchronized void refreshMessageOnUi(MessageModel msg) {
        if (msg == null) {
            return;
        }

        if (msg.getsMsgId() == null && TextUtils.isEmpty(msg.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msg.getChatId())) {
            if (!chatId.equals(msg.getChatId())) {
                return;
            }
        }
        runOnUiThread(() -> refreshAdapterItem(msg));
    }

    public final void sendSelectedMedia(ArrayList<LocalMedia> localMedia) {
        if (!canSendMessage()) {
            return;
        }
        // Items are sent in order. A file that cannot be resolved, or a video whose thumbnail
        // fails, ends the whole loop, so later items are not sent. Mime types that are neither
        // image nor video are skipped.
        for (int i = 0; i < localMedia.size(); i++) {
            LocalMedia result = localMedia.get(i);
            if (result.getMimeType().contains("image")) {
                File imageFile = PictureSelectorUtil.getFile(getApplicationContext(), result);
                if (imageFile == null) {
                    return;
                }

                // Images that MessageMediaUtil judges by item and byte length are sent as plain
                // file messages instead of images.
                if (MessageMediaUtil.shouldSendImageAsFile(result, imageFile.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFileMessage(imageFile.getName(), imageFile.getPath()));
                } else {
                    // 发送图片
                    MessageModel imageMessageModel = MessageModelBuilder.getInstance().buildImageMessage(imageFile, null);
                    sendMessage(imageMessageModel);
                }
            } else if (result.getMimeType().contains("video")) {
                File videoFile = PictureSelectorUtil.getFile(getApplicationContext(), result);
                if (videoFile == null) {
                    return;
                }
                // Videos over the size rule are sent as files; others need a generated thumbnail.
                if (MessageMediaUtil.shouldSendVideoAsFile(videoFile.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFileMessage(videoFile.getName(), videoFile.getPath()));
                } else {
                    // 生成缩略图后发送视频
                    File thumbFile = PictureSelectorUtil.createVideoThumbnail(getApplicationContext(), videoFile);
                    if (thumbFile == null) {
                        return;
                    }
                    sendMessage(MessageModelBuilder.getInstance().buildVideoMessage(videoFile, thumbFile));
                }
            }
        }
    }

    public final void sendStickerMessage(StickersBean stickers) {
        if (!canSendMessage()) {
            return;
        }
        MessageModel msgModel;
        // Package ids -10001 and -10002 build a game sticker with an empty third field; every
        // other package builds a normal sticker from the bean's fields.
        if ("-10001".equals(stickers.getPackageId()) || "-10002".equals(stickers.getPackageId())) {
            msgModel = MessageModelBuilder.getInstance().buildGameStickersMessage(stickers.getGameType(), stickers.getGameResult(), "");
        } else {
            msgModel = MessageModelBuilder.getInstance().buildStickersMessage(stickers.getStickerId(), stickers.getCoverUrl(), stickers.getName(), stickers.getUrl(), stickers.getWidth(), stickers.getHeight(), stickers.getFormat(), stickers.getSize());
        }
        // Stickers are cached rather than sent directly.
        saveMessageLocal(msgModel);
    }

    /**
     * A check adds the message only once, keeping the first model; an uncheck removes it.
     */
    public final void updatePendingTranslateMessage(MessageModel item, boolean isChecked) {
        if (isChecked && !pendingTranslateMessages.containsKey(item.getClientSeq())) {
            pendingTranslateMessages.put(item.getClientSeq(), item);
        } else if (!isChecked) {
            pendingTranslateMessages.remove(item.getClientSeq());
        }
    }

    public boolean isSupportedMessageType(MessageModel msg) {
        // Message types 0, 10 and 500 are the ones offered translation.
        return msg != null && (msg.getMessageType() == 0 || 10 == msg.getMessageType() || 500 == msg.getMessageType());
    }

    /**
     * True only for a text message of a supported type that already holds a translation: the send
     * translation for own messages, or the receive translation for others.
     */
    public boolean isTranslatableText(MessageModel msg) {
        MsgBaseContent messageTypeBaseModel = msg.getMessageTypeBaseModel();
        if (!(messageTypeBaseModel instanceof MsgTextContent)) {
            return false;
        }
        MsgTextContent msgTextContent = (MsgTextContent) messageTypeBaseModel;
        if (msg.isMeSend()) {
            return isSupportedMessageType(msg) && msgTextContent != null && !TextUtils.isEmpty(msgTextContent.getSendTranslation());
        } else {
            return isSupportedMessageType(msg) && msgTextContent != null && !TextUtils.isEmpty(msgTextContent.getReceiveTranslation());
        }
    }

    public boolean isTranslateShown(MessageModel msg) {
        if (msg == null || !isSupportedMessageType(msg)) {
            return false;
        }
        int translateDisplayStatus;
        if (msg.isMeSend()) {
            translateDisplayStatus = msg.getTranslateStatus();
        } else {
            translateDisplayStatus = msg.getRealShowTranslateStatus();
        }

        // Own messages use translate status, and others use the real show status; any value other
        // than -1 and 0 counts as shown.
        return translateDisplayStatus != -1 && translateDisplayStatus != 0;
    }

    /**
     * 确保对消息对象的修改都在UI线程执行
     */
    public final void updateMessageOnUiThread(MessageModel message) {
        // Content updates from the translate listener are applied to the adapter on the UI thread.
        runOnUiThread(() -> applyMessageUpdate(message));
    }

    /**
     * Group quotes name the sender. One-to-one quotes use the user's own nickname, or an empty
     * name without user info, for own messages, and the chat name for the other side.
     */
    public final void setQuoteMessage(MessageModel item) {
        quoteModel = item;
        String displayName;
        if (isGroup) {
            displayName = item.getSenderNickName();
        } else {
            // 单聊消息处理
            if (item.isMeSend()) {
                displayName = userInfo == null ? "" : userInfo.getNickname();
            } else {
                displayName = chatName;
            }
        }
        // Non-text messages show the type summary; text messages use getQuoteText instead.
        String quoteContent = MessageExtUtils.getSummary(null, item.getMessageType(), item.getContent());
        if (item.getMessageTypeBaseModel() instanceof MsgTextContent) {
            quoteContent = MessageExtUtils.getQuoteText(quoteModel, true);
        }
        mBinding.chatBottomBar.showQuote(displayName, quoteContent);
        if (mBinding.chatBottomBar.getQuoteContent() != null) {
            final String finalQuoteContent = quoteContent;
            // Ellipsizing is posted to the quote view's queue, so it runs after showQuote has
            // updated that view, and trims the text at 6.
            mBinding.chatBottomBar.getQuoteContent().post(() -> setQuoteText(finalQuoteContent));
        }
    }

    public final void setQuoteText(String child) {
        MessageExtUtils.setEllipsizedName(mBinding.chatBottomBar.getQuoteContent(), child, "", 6);
    }

    public final void resendFileMessage(MessageModel item) {
        routeMessageByType(item);
    }

    /**
     * Types 0 and 10 go back through sendTextMessage as resends. Types 1, 2, 4 and 5 go through
     * resendFailedMessage. Types 6, 12, merge-forward and 21 are cached as new messages, and any
     * other type is ignored.
     */
    public final void routeMessageByType(MessageModel item) {
        switch (item.getMessageType()) {
            case 0:
            case 10:
                sendTextMessage(null, null, item);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                resendFailedMessage(item);
                break;
            case 6:
            case 12:
            case MsgBean.TYPE_MERGE_FORWARD:
            case 21:
                resendAsNewMessage(item);
                break;
            default:
                break;
        }
    }

    public void openChatLink(int pos, ChatLinkRvAdapter.ChatLinkVO chatLinkVO) {
        // Type 1 is the add item and opens nothing here; the separate add button handles adding.
        if (chatLinkVO.getType() == 1) {
            return;
        }
        ChatLinkActivity.start(
            this, 1, chatLinkVO.getLink().getUrl(), chatLinkVO.getLink().getTitle(),
            chatLinkVO.getLink().getIcon(), chatLinkVO.getLink().getId());
    }

    /**
     * Ignores messages from another chat when both chat ids are set, then updates the row's status
     * on the UI thread.
     */
    public final void updateMessageStatusOnUi(MessageModel msgModel, int status, int progress) {
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msgModel.getChatId())) {
            if (!chatId.equals(msgModel.getChatId())) {
                return;
            }
        }

        runOnUiThread(() -> updateMessageStatus(msgModel, status, progress));
    }

    public final void onDeleteClick(View v) {
        showDeleteConfirm(true, null, adapter.getSelectedMessages());
    }

    public final void showWithdrawConfirm(final MessageModel item) {
        MessageWithdrawConfirmPopup confirmPopup = new MessageWithdrawConfirmPopup(BaseChatActivity.this);
        new XPopup.Builder(BaseChatActivity.this).hasNavigationBar(false).asCustom(confirmPopup).show();
        confirmPopup.setOnConfirmClickListener(() -> confirmWithdrawMessage(item));
    }

    public final void confirmWithdrawMessage(MessageModel item) {
        withdrawMessage(item);
    }

    public final void withdrawMessage(MessageModel item) {
        // The loading dialog stays until onWithdrawResult, which hides it and, on success, removes
        // the row by client sequence.
        showLoadingDialog("");
        OIM.getInstance().getMessageManager().withdrawMessage(OIMMsgBeanConverterUtils.toMsgBean(item), this::onWithdrawResult);
    }

    public final void onWithdrawResult(String clientSeq, boolean success) {
        hideDialog();
        if (success) {
            removeMessageByClientSeq(clientSeq);
        } else {
            ToastUtil.show(R.string.chat_message_toast_withdraw_fail);
        }
    }

    /**
     * Shows the links found in a text message as a list. Picking one opens the link editor with
     * that URL prefilled.
     */
    public final void showTextOptionsPopup(MessageModel model) {
        MsgTextContent textContent = ((MsgTextContent) model.getMessageTypeBaseModel());
        if (textContent.getLinks() == null) {
            return;
        }
        if (!isLinkAreaVisible()) {
            return;
        }

        // Only types 0 and 10 get the list, and only when links exist and the link area is
        // visible.
        if (model.getMessageType() == 0 || model.getMessageType() == 10) {
            List<String> strings = textContent.getLinks();
            String[] items = strings.toArray(new String[strings.size()]);
            new XPopup.Builder(this).isCoverSoftInput(Boolean.TRUE)
                .asBottomList("", items, null, -1, this::onTextPopupSelected, com.melvavel.base.R.layout.pop_bottom_list,
                    com.melvavel.base.R.layout.pop_bottom_list_item)
                .show();
        }
    }

    public final void onTextPopupSelected(int position, String text) {
        showChatLinkEditor(null, text);
    }

    /**
     * The message is collected by server id with source type GROUP_CHAT or SINGLE_CHAT; a null or
     * false result shows the failure toast.
     */
    public final void collectMessage(final MessageModel item) {
        HttpEngine.request(this, new CollectAddApi()
                .setUserUid(userUid)
                .setMsgId(item.getsMsgId())
                .setSourceType(isGroup ? "GROUP_CHAT" : "SINGLE_CHAT"),
            new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    if (result.getData() != null && result.getData().booleanValue()) {
                        ToastUtil.show(R.string.chat_toast_collect_success);
                    } else {
                        ToastUtil.show(R.string.common_operate_fail);
                    }
                }
            });
    }

    /**
     * Turns send translation off for this chat and keeps the returned entity, so
     * isTranslateEnabled becomes false.
     */
    public void refreshTranslateConfig() {
        translateEntity = TranslateManager.getInstance().setRealtimeTranslateOpen(userUid, chatId, false);
        clearTranslateCache();
    }

    // 待翻译消息
    public final ArrayMap<String, MessageModel> pendingTranslateMessages = new ArrayMap<>();

    /**
     * Status 0 makes isTranslateShown false for own messages, which hides the translation.
     */
    public void resetTranslateStatus(MessageModel messageModel) {
        messageModel.setTranslateStatus(0);
        updateAdapterItem(messageModel);
    }

    public void onTranslateClick(MessageModel item) {
        // If a translation is already stored but hidden, status 2 shows it without a new request.
        if (isTranslatableText(item) && !isTranslateShown(item)) {
            // 已有译文，直接显示
            item.setTranslateStatus(2);
        } else {
            // With no saved receive config, the per-user default JSON is saved as this chat's
            // config, or the settings screen opens when no default exists. The local variable
            // stays null after saving, so the language-name check below is skipped and the
            // translate request still runs.
            TranslateEntity receiveEntity = TranslateManager.getInstance().getTranslateConfig(userUid, chatId);
            if (receiveEntity == null) { // 未手动设置过翻译配置
                String defaultConfiguration = MMKVUtil.getMmkv().getString("TranslateDefaultConfig_" + userUid, "");
                if (TextUtils.isEmpty(defaultConfiguration)) {   // 无默认配置
                    ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                    TranslateSettingActivity.start(this, chatId);
                    return;
                }
                // 使用默认配置初始化翻译配置
                DefaultTranslateConfigBean defaultTranslateConfig = new Gson().fromJson(defaultConfiguration, DefaultTranslateConfigBean.class);
                // The default config's receive channel and target language become the two entries
                // passed to saveTranslateConfig.
                TranslateModifyRvAdapter.ModifyVO channelModify = new TranslateModifyRvAdapter.ModifyVO();
                channelModify.setName(defaultTranslateConfig.getReceiveChannelName());
                channelModify.setCode(defaultTranslateConfig.getReceiveChannel());

                TranslateModifyRvAdapter.ModifyVO languageModify = new TranslateModifyRvAdapter.ModifyVO();
                languageModify.setName(defaultTranslateConfig.getReceiveTargetLangName());
                languageModify.setCode(defaultTranslateConfig.getReceiveTargetLang());

                saveTranslateConfig(channelModify, languageModify);
            }

            // A saved config with an empty language name, as saveTranslateConfig writes for a
            // missing language, sends the user to settings instead of translating.
            if (receiveEntity != null && TextUtils.isEmpty(receiveEntity.getTranslateLanguageName())) {
                ToastUtil.show(getString(R.string.chat_translate_setting_tips1_1));
                TranslateSettingActivity.start(this, chatId);
                return;
            }
            // The result arrives through translateStatusListener; the row is redrawn right away to
            // show the in-progress state.
            MessageTranslateManage.getInstance().translate(userUid, chatId, item, false, false);
        }
        updateAdapterItem(item);
    }

    /**
     * Registered with MessageTranslateManage in initView and removed in onDestroy.
     */
    public final MessageTranslateStatusListener translateStatusListener = new MessageTranslateStatusListener() {
        @Override
        public void onStatusChanged(MessageModel messageModel, int translateStatus, int progress) {
            updateMessageStatusOnUi(messageModel, translateStatus, progress);
        }

        @Override
        public void onTranslateFailed(MessageModel messageModel, int code, String msg) {
            updateMessageOnUiThread(messageModel);
            // Code 40056 shows the no-bind tip and 40422 turns translation off. Other codes use
            // the business message table, falling back to the generic 99999 text.
            if (code == 40056) {
                ToastUtil.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == 40422) {
                onTranslateInsufficient(true);
            } else {
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, getString(R.string.business_code_99999)));
            }
        }

        @Override
        public void onTranslateSuccess(MessageModel messageModel) {
            updateMessageOnUiThread(messageModel);
        }

        @Override
        public void onSendTranslateFailed(MessageModel messageModel, int translateStatus, int code, String msg) {
            // Failed send translations update the row's status. Unlisted codes fall back to the
            // server's own message.
            updateMessageStatusOnUi(messageModel, translateStatus, 4);
            if (code == 40056) {
                ToastUtil.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == 40422) {
                onTranslateInsufficient(false);
            } else {
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        }
    };

    /**
     * Turns send translation off for this chat, refreshes the translate manager's config and shows
     * the insufficient tip.
     */
    public void onTranslateInsufficient(boolean single) {
        refreshTranslateConfig();
        clearTranslationConfig();
        ToastUtil.show(getResources().getString(R.string.chat_translate_insufficient_tips));
    }

    public void clearTranslationConfig() {
        // 关闭发送消息翻译
        TranslateManager.getInstance().setRealtimeTranslateOpen(userUid, chatId, false);
        MessageTranslateManage.getInstance().refreshTranslateConfig(userUid, chatId);
        clearTranslateCache();
    }

    public final void clearTranslateCache() {
        MessageTranslateManage.getInstance().refreshTranslateConfig(userUid, chatId);
    }

    public final void saveTranslateConfig(TranslateModifyRvAdapter.ModifyVO channel, TranslateModifyRvAdapter.ModifyVO language) {
        // A missing channel or language is saved as empty strings, which onTranslateClick later
        // treats as no language set.
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslateChannelCode(channel != null ? channel.getCode() : "");
        entity.setTranslateChannelName(channel != null ? channel.getName() : "");
        entity.setTranslateLanguageCode(language != null ? language.getCode() : "");
        entity.setTranslateLanguageName(language != null ? language.getName() : "");
        TranslateManager.getInstance().saveTranslateConfig(userUid, chatId, entity);
        MessageTranslateManage.getInstance().refreshTranslateConfig(userUid, chatId);
    }

    /**
     * Resets this conversation's unread count to 0 when the SDK has it.
     */
    public final void markConversationRead() {
        ConversationEntity entity = OIM.getInstance().getConversationManager().getConversation(chatId);
        if (entity != null) {
            OIM.getInstance().getConversationManager().updateUnreadCount(entity, 0, true);
        }
    }

    public final void markMessageRead(MessageModel message) {
        // Buffers the read id of a received, unread message with status 2 or 0; ids already
        // buffered are skipped.
        if (!message.isMeSend()
            && (message.getMsgStatus() == 2 || message.getMsgStatus() == 0)
            && !message.isRead()
            && !unreadMsgIds.contains(message.getHaveReadSMsgId())) {
            unreadMsgIds.add(message.getHaveReadSMsgId());
        }
    }

    /**
     * canCheckForRecall carries the status test from the long-press handler; the message must also
     * be own and inside the recall window.
     */
    public boolean showRecallOption(MessageModel msg, boolean canCheckForRecall) {
        return canCheckForRecall && msg.isMeSend() && isWithinRecallTime(msg, null);
    }

    public boolean isWithinRecallTime(MessageModel message, BootInfo bootInfo) {
        // The window comes from boot config in milliseconds, and a missing config or 0 disables
        // recall. For example, with a limit of 120000, a message sent 90000 ms ago can be
        // recalled, and one sent 130000 ms ago cannot.
        long diff = TimeUtils.currentTime() - message.getMsgTime();
        if (bootInfo == null) {
            bootInfo = SpManager.getInstance().getBootInfo();
        }
        long limit = bootInfo != null && bootInfo.getConfigInfo() != null ? bootInfo.getConfigInfo().getMessageRecallTimeMilli() : 0L;
        if (limit == 0L) {
            return false;
        }
        return diff <= limit;
    }

    public final void fillActivityScore(MessageModel model) {
        // Only when the subclass enables scores are the activity score, daily score and current
        // group role copied onto the message.
        Pair<Boolean, Pair<Long, Long>> pair = getActivityScoreInfo();
        if (pair.first.booleanValue()) {
            model.setActivityScore(pair.second.first.longValue());
            model.setDailyScore(pair.second.second.longValue());
            model.setGroupMemberRole(getGroupMemberRole());
        }
    }

    public final void fillMessageBase(MessageModel messageModel) {
        // Chat type is 1 for groups and 0 otherwise. Status is forced to 1, and a client sequence
        // is generated only when missing, so resends keep theirs.
        messageModel.setChatId(chatId);
        messageModel.setFromUid(chatId);
        messageModel.setChatType(isGroup ? 1 : 0);
        messageModel.setMsgStatus(1);
        if (TextUtils.isEmpty(messageModel.getClientSeq())) {
            messageModel.setClientSeq(MsgBean.getFpMsgId());
        }
    }

    public final void showStickersSearch() {
        // The popup is shifted up by the navigation bar height. Collected stickers go to
        // collectSticker, chosen ones are sent, and the mall opens for this chat.
        XPopup.Builder builder = new XPopup.Builder(this)
            .autoFocusEditText(false)
            .enableDrag(false)
            .hasNavigationBar(false)
            .offsetY(-getNavigationBarHeightApi15());
        MessageStickersSearchPopup popup = new MessageStickersSearchPopup(this,
            userUid, chatId, new MessageStickersSearchPopup.OnActionListener() {
            @Override
            public void onCollect(StickersBean stickers) {
                collectSticker(stickers);
            }

            @Override
            public void onSend(StickersBean stickers) {
                if (stickers == null) {
                    return;
                }
                sendStickerMessage(stickers);
            }

            @Override
            public void onOpenMall() {
                StickersMallActivity.start(BaseChatActivity.this, chatId);
            }
        });
        builder.asCustom(popup).show();
    }

    public void loadHistoryMessages(boolean isDataReset, MessageModel item) {
        // With an anchor message, its server id, time and mapped status are sent (1 stays 1, 2
        // stays 2, 3 becomes -1, anything else 0); with no message, no anchor is sent.
        GetChatHistoryMessageTask.MsgInfoBean msgInfoBean = null;
        if (item != null) {
            msgInfoBean = new GetChatHistoryMessageTask.MsgInfoBean();
            msgInfoBean.setMsgId(item.getsMsgId());
            msgInfoBean.setMsgTime(item.getMsgTime());
            int status;
            switch (item.getMsgStatus()) {
                case 1:
                    status = 1;
                    break;
                case 2:
                    status = 2;
                    break;
                case 3:
                    status = -1;
                    break;
                default:
                    status = 0;
            }
            msgInfoBean.setMsgStatus(status);
        }

        // Results arrive through historyCallback with the current list size and historyCount.
        // One-to-one is signalled as the negation of isGroup.
        OIM.getInstance().getMessageManager().loadChatHistory(chatId, !isGroup, isDataReset, msgInfoBean, messageList.size(), historyCount);
    }

    public final void updateAdapterItem(MessageModel message) {
        if (adapter != null) {
            adapter.notifyMessageChanged(message);
        }
    }

    /**
     * Deletes the given messages; isDeleteAll is the delete-all choice from the confirm popup.
     */
    public void deleteMessages(List<MessageModel> messages, boolean isDeleteAll) {
        // The SDK deletes the beans and reports to onDeleteResult, which hides the loading dialog
        // and leaves multi-select.
        showLoadingDialog("");
        List<MsgBean> msgBeans = OIMMsgBeanConverterUtils.toMsgBeanList(messages);
        OIM.getInstance().getMessageManager().deleteMessages(msgBeans, isDeleteAll, this::onDeleteResult);
    }

    public final void showLinkSettingPopup() {
        // Only one popup at a time: the field stays set while the popup is open and is cleared on
        // dismiss. refreshLinkPopup and notifyLinkPopup update the open popup through this field.
        if (chatLinksPopup == null) {
            chatLinksPopup = new ChatLinksSettingPopup(this, chatLinks);
            chatLinksPopup.setOnOperateListener(new ChatLinksSettingPopup.OnOperateListener() {
                @Override
                public void onEdit(ChatLinkRvAdapter.ChatLinkVO chatLink) {
                    showChatLinkEditor(chatLink.getLink(), null);
                }

                @Override
                public void onDelete(ChatLinkRvAdapter.ChatLinkVO chatLink) {
                    showLinkDeleteConfirm(chatLink);
                }
            });
            // The popup is anchored at the link area without a shadow and is destroyed on dismiss.
            new XPopup.Builder(this)
                .hasNavigationBar(false)
                .hasShadowBg(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        chatLinksPopup = null;
                    }
                })
                .atView(mBinding.areaLink)
                .asCustom(chatLinksPopup).show();
        }
    }

    /**
     * Items without a link, such as the add and setting items, get no delete prompt.
     */
    public final void showLinkDeleteConfirm(ChatLinkRvAdapter.ChatLinkVO chatLink) {
        if (chatLink.getLink() == null) {
            return;
        }
        CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(
            this, StringUtils.getString(R.string.chat_link_tv_delete),
            StringUtils.getString(R.string.chat_link_tv_delete_tips));
        confirm.setOnConfirmClickListener(() -> deleteLinkItem(chatLink));
        new XPopup.Builder(this).hasNavigationBar(false).isDestroyOnDismiss(true).asCustom(confirm).show();
    }

    public final void deleteLinkItem(ChatLinkRvAdapter.ChatLinkVO chatLink) {
        deleteChatLink(chatLink);
    }

    public final void deleteChatLink(ChatLinkRvAdapter.ChatLinkVO vo) {
        // Deletion uses the same group 2 / one-to-one 1 chat type as the link list.
        showLoadingDialog("");
        HttpEngine.requestWithoutLifecycle(new ChatLinkDeleteApi().setUserUid(userUid)
                .setChatId(chatId)
                .setLinkId(vo.getLink().getId())
                .setChatType(isGroup ? 2 : 1),
            new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    hideDialog();
                    // A null result is passed to onFail, which hides the dialog again after the
                    // first hide.
                    if (result.getData() == null) {
                        onFail(new IllegalArgumentException("result.getData() == null"));
                        return;
                    }
                    // true removes the link from the strip and from the open popup; false shows
                    // the server's business message.
                    if (result.getData().booleanValue()) {
                        chatLinks.remove(vo);
                        linkAdapter.notifyDataSetChanged();
                        notifyLinkPopup(vo);
                        ToastUtil.show(R.string.chat_link_toast_delete_success);
                    } else {
                        ToastUtil.show(BusinessCodeManager.getInstance().getMessage(result.getCode(), result.getMessage()));
                    }
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                    hideDialog();
                }
            });
    }

    public final void notifyLinkPopup(ChatLinkRvAdapter.ChatLinkVO vo) {
        if (chatLinksPopup != null && chatLinksPopup.isShow()) {
            chatLinksPopup.removeLink(vo);
        }
    }

    public void refreshLinkPopup() {
        if (chatLinksPopup != null && chatLinksPopup.isShow()) {
            chatLinksPopup.refresh();
        }
    }

    public final void onNetworkDetectionClick(View v) {
        NetworkDetectionActivity.start(this, SpManager.getInstance().getNetworkDetectionConfig(), false);
    }

    public final void showChatLinkEditor(ChatLinkGetListApi.ChatLinkDTO chatLink, String url) {
        // A null chatLink creates a new link, prefilled with url when one is given. The popup
        // cannot be closed by touching outside.
        ChatLinkModifyPopup pop = new ChatLinkModifyPopup(this, chatId, isGroup, chatLink, url);
        pop.setOnSaveListener(new ChatLinkModifyPopup.OnSaveListener() {
            @Override
            public void onSave(ChatLinkGetListApi.ChatLinkDTO newLink) {
                if (newLink == null) {
                    return;
                }
                ChatLinkRvAdapter.ChatLinkVO chatLinkVO = new ChatLinkRvAdapter.ChatLinkVO(newLink);
                // A saved link equal to an existing item, by ChatLinkVO.equals, replaces it in
                // place; otherwise it is appended after the other items.
                int index = chatLinks.indexOf(chatLinkVO);
                if (index >= 0) {
                    chatLinks.set(index, chatLinkVO);
                } else {
                    chatLinks.add(chatLinkVO);
                }
                linkAdapter.notifyDataSetChanged();

                refreshLinkPopup();
            }

            @Override
            public void onRefresh() {
                onSecureConnectReady();
            }
        });
        new XPopup.Builder(this)
            .autoOpenSoftInput(Boolean.TRUE)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .dismissOnTouchOutside(Boolean.FALSE)
            .asCustom(pop).show();
    }

    /**
     * Each button shows the selected count through its string template.
     */
    public final void updateMultiSelectButtons(final int count) {
        mBinding.mergeForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_merge_forward_template, Integer.valueOf(count)));
        mBinding.singleForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_single_forward_template, Integer.valueOf(count)));
        mBinding.deleteTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_delete_template, Integer.valueOf(count)));
    }

    /**
     * 按复选框的可见位置，从首个未被遮挡的消息开始选择
     */
    public final void onMultiSelectAllClick(View v) {
        // Starts from the first visible row that has a checkbox, then decides from window
        // positions whether that row's checkbox is visible enough to be included.
        int position = layoutManager.findFirstVisibleItemPosition();

        if (position != RecyclerView.NO_POSITION) {
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView != null) {
                // 尝试在第一个可见项中查找 checkbox
                View checkBox = itemView.findViewById(R.id.cb_select);
                // When the first visible row has no checkbox, later rows are searched, but only
                // those with a laid-out view; nothing found means no selection.
                if (checkBox == null) {
                    // 第一个可见项中没有，检查其他项
                    for (int i = position + 1; i < adapter.getItemCount(); i++) {
                        View currentView = layoutManager.findViewByPosition(i);
                        if (currentView != null) {
                            checkBox = currentView.findViewById(R.id.cb_select);
                            if (checkBox != null) {
                                position = i;
                                break;
                            }
                        }
                    }
                }

                if (checkBox == null) {
                    return;
                }

                // 获取 checkbox 的窗口坐标
                int[] checkBoxLocation = new int[2];
                checkBox.getLocationInWindow(checkBoxLocation);

                int[] layoutLocation = new int[2];
                mBinding.vLine2.getLocationInWindow(layoutLocation);

                int[] recyclerViewLocation = new int[2];
                mBinding.rvMsgData.getLocationInWindow(recyclerViewLocation);
                // A window y of 0 for either the checkbox or the list stops the selection.
                if (checkBoxLocation[1] == 0 || recyclerViewLocation[1] == 0) {
                    return;
                }
                // A checkbox that starts above the list's top edge is partly hidden, so selection
                // starts at the next row.
                if (checkBoxLocation[1] < recyclerViewLocation[1]) {
                    // 复选框在列表顶部之外，从下一项开始
                    position = position + 1;

                    if (position < adapter.getItemCount()) {
                        adapter.selectAllFrom(position);
                    }
                } else {
                    int checkBoxHeight = checkBox.getHeight();
                    if (checkBoxHeight > 0) {
                        int modifyValue = 2;
                        // Otherwise the checkbox must start no higher than vLine2's y minus its
                        // height plus 2. For example, with vLine2 at 300 and a 40 px box, y 270
                        // selects from this row and y 250 from the next.
                        if (layoutLocation[1] - checkBoxHeight + modifyValue <= checkBoxLocation[1]) {
                            adapter.selectAllFrom(position);
                        } else {
                            position = position + 1;

                            if (position < adapter.getItemCount()) {
                                adapter.selectAllFrom(position);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter reports each change in selection count here, and the count is shown on the three
     * buttons.
     */
    public final void onMultiSelectCountChanged(int count) {
        updateMultiSelectButtons(count);
    }

    public final void forwardSelectedMessages(boolean isMergeMsg) {
        // Only forwardable messages are collected by client sequence.
        ArrayList<String> selectedMessages = new ArrayList<>();
        for (MessageModel model : adapter.getSelectedMessages()) {
            if (canForwardMessage(model)) {
                selectedMessages.add(model.getClientSeq());
            }
        }
        // If any selected message is not forwardable, a tip must be confirmed, and then only the
        // forwardable ones are forwarded.
        if (selectedMessages.size() != adapter.getSelectedMessages().size()) {
            ForwardHasNotSupportTipsPopup confirmPop = new ForwardHasNotSupportTipsPopup(this);
            new XPopup.Builder(this).hasNavigationBar(false).asCustom(confirmPop).show();
            confirmPop.setOnConfirmClickListener(() -> forwardSelectedBridge(selectedMessages, isMergeMsg));
            return;
        }
        openContactsForForward(selectedMessages, isMergeMsg);
    }

    public final boolean canForwardMessage(MessageModel item) {
        // A message is forwardable with status 2, with status 0 once read, or with status 7.
        return item.getMsgStatus() == 2 || (item.getMsgStatus() == 0 && item.isRead()) || item.getMsgStatus() == 7;
    }

    /**
     * Called by the SDK after deleteMessages; rows are removed by client sequence only on success.
     */
    public final void onDeleteResult(List<MsgBean> removeList, boolean isSuccess) {
        if (isSuccess) {
            for (MsgBean msgBean : removeList) {
                removeMessageByClientSeq(msgBean.getClientSeq());
            }
        } else {
            ToastUtil.show(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();
        // The screen leaves multi-select whether or not the delete worked.
        exitMultiSelect();
    }

    public final void forwardSelectedBridge(ArrayList<String> selectedMessages, boolean isMergeMsg) {
        openContactsForForward(selectedMessages, isMergeMsg);
    }

    /**
     * 转发给其它联系人
     */
    public void openContactsForForward(ArrayList<String> fpList, boolean isMergeMsg) {
        // Action 275 forwards a list of client sequences, merged or one by one, and the result
        // comes back through contactsSelectLauncher.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMergeMsg);
        contactsSelectLauncher.launch(intent);
    }

    /**
     * 分享单条消息
     */
    public final void openContactsForShare(MessageModel item) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // Action 274 shares one message; it uses plain startActivity, so no result is handled.
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", item.getClientSeq());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * Only an OK result exits multi-select and scrolls to the last row.
     */
    private void onForwardResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            exitMultiSelect();
            // 定位到最新消息处
            if (adapter != null) {
                mBinding.rvMsgData.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Does nothing when multi-select is not active.
     */
    public final void exitMultiSelect() {
        if (adapter.isMultiSelectMode()) {
            adapter.exitMultiSelect();
            setMultiSelectMode(false);
        }
    }

    /** The schedule button's visibility before multi-select, which hides it: not every chat shows it. */
    private int scheduleVisibility = View.VISIBLE;

    public final void setMultiSelectMode(boolean isMultiSelect) {
        // In multi-select the cancel label, selection bar and bottom actions replace the settings
        // icon, schedule icon and input bar, and keyboard changes are disabled.
        mBinding.tvCancel.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        // The schedule icon's visibility is saved only on entering, so leaving restores the
        // earlier value, even GONE.
        if (isMultiSelect) scheduleVisibility = mBinding.ivChatSchedule.getVisibility();
        mBinding.ivChatSchedule.setVisibility(isMultiSelect ? View.GONE : scheduleVisibility);
        mBinding.ivChatSetting.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
        mBinding.flMultiple.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.setEnableKeyboardChange(!isMultiSelect);
        mBinding.chatBottomBar.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);

        // The delete button shows whenever either delete option is enabled in SpManager.
        if (SpManager.getInstance().isDeleteSelfEnabled() || SpManager.getInstance().isDeleteAllEnabled()) {
            mBinding.deleteTv.setVisibility(View.VISIBLE);
        } else {
            mBinding.deleteTv.setVisibility(View.GONE);
        }
        mBinding.bottomMultiLl.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);

        if (isMultiSelect) {
            KeyboardUtils.hideSoftInputByToggle(this);
        }

        // Subclass hooks run after the views are switched.
        onMultiSelectModeChanged(isMultiSelect);
        onEditModeChanged();
    }

    // ========================== 回调给子类（默认空实现）==========================

    public void onEditModeChanged() {
    }

    public void onMultiSelectModeChanged(boolean isMultiSelect) {
    }

    /**
     * 下拉加载更早的消息
     */
    public final void onRefreshLoadMore(RefreshLayout refreshLayout) {
        // Anchors on the adapter's first message to load older ones; an empty list loads without
        // an anchor.
        if (adapter.getData().isEmpty()) {
            loadHistoryMessages(false, null);
            return;
        }
        loadHistoryMessages(false, adapter.getFirstMessage());
    }

    /**
     * upsertMessage is used so an upload result for a row not yet listed still appears.
     */
    public final void refreshAdapterItem(MessageModel msg) {
        adapter.upsertMessage(msg);
    }

    /**
     * Copies the sticker content into a StickersBean, leaving its size unset, and collects it; a
     * message without content shows the failure toast.
     */
    public final void collectStickerMessage(MessageModel msg) {
        if (msg == null || msg.getMessageTypeBaseModel() == null) {
            ToastUtil.show(R.string.common_operate_fail);
            return;
        }
        StickersBean stickersBean = new StickersBean();
        MsgStickersContent content = (MsgStickersContent) msg.getMessageTypeBaseModel();
        stickersBean.setPackageId(content.getPackageId());
        stickersBean.setStickerId(content.getStickerId());
        stickersBean.setName(content.getName());
        stickersBean.setUrl(content.getUrl());
        stickersBean.setWidth(content.getWidth());
        stickersBean.setHeight(content.getHeight());
        stickersBean.setFormat(content.getFormat());
        collectSticker(stickersBean);
    }

    public final void collectSticker(StickersBean item) {
        HttpEngine.request(this, new StickersCollectAddApi().uid(userUid)
                .stickerId(item.getStickerId())
                .url(item.getUrl())
                .name(item.getName())
                .width(item.getWidth())
                .height(item.getHeight())
                .format(item.getFormat()),
            new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<String> result) {
                    // On success the sticker is also saved locally through EmojiManage.
                    EmojiManage.getInstance().saveSticker(item);
                    ToastUtil.show(R.string.chat_link_toast_add_success);
                }
            });
    }

    /**
     * Opens the package screen for the sticker's package id.
     */
    public final void openStickerPackage(MessageModel model) {
        MsgStickersContent content = (MsgStickersContent) model.getMessageTypeBaseModel();
        StickersPackageActivity.start(this, chatId, content.getPackageId());
    }

    public void showDeleteConfirm(boolean canMultiSelect, MessageModel item, List<MessageModel> selectedMessages) {
        MessageDeleteConfirmPopup deletePopup;
        if (canMultiSelect) {
            deletePopup = new MessageDeleteConfirmPopup(BaseChatActivity.this, true, isGroup, getGroupMemberRole());
        } else {
            // For a single message the popup's first flag is true only when its status is neither
            // 3 nor 1; multi-select always passes true.
            boolean enable = item.getMsgStatus() != 3 && item.getMsgStatus() != 1;
            deletePopup = new MessageDeleteConfirmPopup(BaseChatActivity.this, enable, item.isMeSend(), isGroup, getGroupMemberRole());
        }
        new XPopup.Builder(BaseChatActivity.this).hasNavigationBar(false).asCustom(deletePopup).show();
        deletePopup.setOnConfirmClickListener(isDeleteAll -> onDeleteConfirmed(canMultiSelect, selectedMessages, item, isDeleteAll));
    }

    /**
     * The popup's delete-all choice is passed through; a single message is wrapped in a one-item
     * list.
     */
    public final void onDeleteConfirmed(boolean canMultiSelect, List<MessageModel> selectedMessages, MessageModel item, boolean isAll) {
        if (canMultiSelect) {
            deleteMessages(selectedMessages, isAll);
            return;
        }
        List<MessageModel> removeList = new ArrayList<>();
        removeList.add(item);
        deleteMessages(removeList, isAll);
    }

    /**
     * Searches the adapter data but removes from messageList, then redraws the whole list. Only
     * the first match is removed, and its voice is stopped if playing.
     */
    public final void removeMessageByClientSeq(String clientSeq) {
        if (TextUtils.isEmpty(clientSeq)) {
            return;
        }
        List<MessageModel> data = adapter.getData();
        if (data.isEmpty()) {
            return;
        }
        for (MessageModel messageModel : data) {
            if (messageModel.getClientSeq().equals(clientSeq)) {
                VoicePlayer.getInstance().stopIfPlaying(clientSeq);
                messageList.remove(messageModel);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the whole list with newList through DiffUtil. Off the main thread it reposts itself
     * with runOnUiThread.
     */
    public void updateMessageListDiff(List<MessageModel> newList) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> updateMessageListBridge(newList));
            return;
        }
        // 列表为空或已在底部时，刷新后滚动到底部
        boolean needScroll = messageList.isEmpty() || -1 == layoutManager.findLastVisibleItemPosition() || layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
        // 旧数据快照
        List<MessageModel> oldList;
        // needScroll is decided before the swap: the list is empty, no row is visible, or the last
        // row is visible. The old list is then copied so the diff compares against a fixed
        // snapshot.
        synchronized (messageList) {
            oldList = new ArrayList<>(messageList);
        }

        // 计算 Diff
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatListDiffCallBack(oldList, newList), true);

        // The new data is put in place before dispatching, so the adapter reads the new list when
        // notified. The diff is computed with move detection.
        synchronized (messageList) {
            messageList.clear();
            messageList.addAll(newList);
        }

        diffResult.dispatchUpdatesTo(adapter);

        // Scrolls to the newest row only if the user was at the end before the update.
        if (needScroll && !adapter.getData().isEmpty()) {
            scrollToLatestMessage();
        }
    }

    /**
     * Raw-typed bridge so the runOnUiThread lambda can pass the list back in.
     */
    public final void updateMessageListBridge(List list) {
        updateMessageListDiff(list);
    }

    /**
     * If item is not in the loaded media list, it is added as the last entry, so the preview
     * starts at it.
     */
    public final void showImagePreview(MessageModel item, List msgList) {
        // Skipped when the screen is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            List<MessageModel> list = OIMMsgBeanConverterUtils.toMessageModels(msgList);
            if (!list.contains(item)) {
                list.add(item);
            }
            List<PreviewModel> models = new ArrayList<>();
            for (MessageModel messageModel : list) {
                Pair<String, String> path = MessageExtUtils.getMediaPaths(messageModel);
                // Type 2 is marked as video. The thumbnail URL is made absolute, and path.second
                // is passed as the second field.
                boolean isVideo = messageModel.getMessageType() == 2;
                models.add(new PreviewModel(MessageExtUtils.toFullUrl(messageModel.getMessageTypeBaseModel().getThumbUrl()), path.second, isVideo));
            }
            // Opens at item's index; any error is swallowed, so a bad entry cancels the preview
            // without a crash.
            PicturePreviewUtil.preview(this, models, list.indexOf(item));
        } catch (Exception ignored) {
        }
    }

    /**
     * The adapter receives the model's current status together with the new status; progress is
     * not passed on.
     */
    public final void updateMessageStatus(MessageModel messageModel, int status, int progress) {
        if (adapter != null) {
            adapter.updateMessageStatus(messageModel, messageModel.getMsgStatus(), status);
        }
    }

    /**
     * Moves to a message and highlights it. A loaded message is scrolled to; otherwise the
     * messages around it are loaded from the SDK store and replace the adapter data first.
     */
    public void locateMessage(MessageModel model) {
        if (model == null) {
            return;
        }
        synchronized (adapter.getData()) {
            int position = adapter.indexOfMessage(model);
            if (position != -1 && position < adapter.getItemCount()) {
                mBinding.rvMsgData.scrollToPosition(position);
                adapter.setHighlightPosition(position);
                adapter.notifyItemChanged(position);
            } else {
                mBinding.rvMsgData.stopScroll();
                // The fetch runs synchronously on the calling thread, while the adapter's data is
                // locked.
                List<MsgBean> list = OIM.getInstance().getMessageManager().getMessagesAround(chatId, model.getClientSeq(), model.getMsgTime());
                if (list.isEmpty()) {
                    return;
                }
                List<MessageModel> models = OIMMsgBeanConverterUtils.toMessageModels(list);
                if (models.isEmpty()) {
                    return;
                }
                // The list now holds only the messages around the target, so later paging and
                // scrolling work on that window.
                adapter.setMessages(models);
                int newPosition = adapter.indexOfMessage(model);
                if (newPosition != -1 && newPosition < adapter.getItemCount()) {
                    mBinding.rvMsgData.scrollToPosition(newPosition);
                    adapter.setHighlightPosition(newPosition);
                    adapter.notifyItemChanged(newPosition);
                }
            }
        }
    }

    /**
     * Reads the chat from the intent, builds the list and adapter, registers the SDK listeners and
     * starts the first history load. onEvent depends on the adapter and layoutManager created
     * here.
     */
    @Override
    public void initView() {
        // There are three intent shapes: one marked by a sessionId extra, read through converId
        // and senderAvatar; a jump-to-message open; and a plain open.
        boolean isFromCustomer = getIntent().hasExtra("sessionId");
        if (isFromCustomer) {
            chatId = getIntent().getExtras().getString("converId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("senderAvatar");
        } else {
            // The jump open also carries the target message, read only when the flag is true.
            if (getIntent().hasExtra("isComeInWithPosition")) {
                chatId = getIntent().getExtras().getString("chatId");
                chatName = getIntent().getExtras().getString("chatName");
                chatAvatar = getIntent().getExtras().getString("chatAvatar");
                comeInWithPosition = getIntent().getExtras().getBoolean("isComeInWithPosition", false);
                if (comeInWithPosition) {
                    jumpMessageModel = (MessageModel) getIntent().getExtras().getSerializable("jumpMessageModel");
                }
            } else {
                chatId = getIntent().getStringExtra("chatId");
                chatName = getIntent().getStringExtra("chatName");
                chatAvatar = getIntent().getStringExtra("chatAvatar");
            }
        }
        // The connection listener is added first, so status changes during setup already update
        // the tips bar.
        OIM.getInstance().getConnectManager().addConnectListener(connectListener);
        userInfo = SpManager.getInstance().getUserInfo();
        // Without stored user info, userUid is empty and own avatar and nickname are null.
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        // Any notification for this chat is cancelled as it opens.
        NotificationManager.getInstance().cancelChat(chatId);

        loadScheduleInfo();

        // The adapter is built on messageList itself, so list edits elsewhere must be followed by
        // notify calls.
        adapter = new ChatListExtAdapter(messageList, chatId, isGroup);
        // 自己的头像和昵称
        adapter.setMyAvatar(userInfo == null ? null : userInfo.getAvatar());
        adapter.setMyNickname(userInfo == null ? null : userInfo.getNickname());
        // 对方的头像和昵称
        adapter.setChatAvatar(chatAvatar);
        adapter.setChatName(chatName);
        layoutManager = new CustomLinearLayoutManager(this);
        mBinding.rvMsgData.setLayoutManager(layoutManager);

        mBinding.rvMsgData.setAdapter(adapter);
        mBinding.srlMsg.setEnableRefresh(true);

        // 绑定底部控件所在的根容器
        mBinding.chatBottomBar.setMessageRecyclerView(mBinding.rvMsgData)
                .setContentView(mBinding.rlChatContentListRoot);
        // Starts the 2000 ms read-flush loop.
        periodicHandler.sendEmptyMessageDelayed(0, 2000L);

        // With no animator, upserts and diffs update rows without animation.
        disableItemAnimator();
        MessageTranslateManage.getInstance().addStatusListener(translateStatusListener);

        mBinding.areaLink.setVisibility(showLinks ? View.VISIBLE : View.GONE);
        if (showLinks) {
            initLinkArea();
            updateLinkArea();
        }

        markConversationRead();

        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        // Calls are shown when there is no boot config, or when its config flag is 1.
        boolean hasInternalCall = bootInfo == null || bootInfo.getConfigInfo() == null || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(hasInternalCall ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(hasInternalCall ? View.VISIBLE : View.GONE);

        // 消息长按菜单弹窗
        popupBuilder = new XPopup.Builder(this)
                .hasShadowBg(Boolean.FALSE)
                .borderRadius(DimenUtils.dp2px(20.0F))
                .offsetY(XPopupUtils.dp2px(this, 6.0F));
        // 监听根视图布局变化，判断键盘是否展开
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // A saved draft is restored with its mentions; finish saves it again.
        String draft = OIM.getInstance().getConversationManager().getDraft(chatId);
        if (!TextUtils.isEmpty(draft)) {
            // 恢复草稿
            TextMsgContent textMsgContent = TextMsgContent.from(draft);
            mBinding.chatBottomBar.setContentWithMentions(textMsgContent);
        }

        // The pool is set before the first load fills the list.
        configRecycledViewPool();

        // 加载翻译配置
        translateEntity = TranslateManager.getInstance().getRealtimeTranslateConfig(userUid, chatId);
        // Both the send (realtime) config and the receive config are read for this user and chat.
        defaultTranslateEntity = TranslateManager.getInstance().getTranslateConfig(userUid, chatId);
        // 注册消息监听
        OIM.getInstance().getMessageManager().addSendListener(chatId, sendMessageListener);
        // The send, receive and history listeners are keyed by chat id, so each is removed by that
        // id in onDestroy.
        OIM.getInstance().getMessageManager().addReceiveListener(chatId, messageReceiveListener);
        OIMCenter.getInstance().addHistoryMessageCallback(chatId, historyCallback);
        // The read-status listener is set, not added, and onDestroy sets it to null.
        OIM.getInstance().getMessageManager().setReadStatusChangedListener(readStatusListener);

        // 加载历史消息
        loadHistoryMessages(true, null);
    }

    /**
     * 为各消息 ViewType 设置缓存数量
     */
    public final void configRecycledViewPool() {
        // Gives the list a fresh pool with a cap per view type, such as 20 for types 0, 10 and 19,
        // and 5 for type 2. Unlisted types keep RecyclerView's default cap.
        RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();

        sharedPool.setMaxRecycledViews(0, 20);
        sharedPool.setMaxRecycledViews(10, 20);
        sharedPool.setMaxRecycledViews(1, 10);
        sharedPool.setMaxRecycledViews(2, 5);
        sharedPool.setMaxRecycledViews(3, 10);
        sharedPool.setMaxRecycledViews(4, 15);
        sharedPool.setMaxRecycledViews(5, 10);
        sharedPool.setMaxRecycledViews(6, 8);
        sharedPool.setMaxRecycledViews(8, 8);
        sharedPool.setMaxRecycledViews(9, 8);
        sharedPool.setMaxRecycledViews(15, 8);
        sharedPool.setMaxRecycledViews(12, 8);
        sharedPool.setMaxRecycledViews(16, 8);
        sharedPool.setMaxRecycledViews(18, 8);
        sharedPool.setMaxRecycledViews(19, 20);
        sharedPool.setMaxRecycledViews(20, 8);
        sharedPool.setMaxRecycledViews(21, 8);
        sharedPool.setMaxRecycledViews(500, 8);

        // The pool belongs to this list only, so its caps do not affect other lists.
        mBinding.rvMsgData.setRecycledViewPool(sharedPool);
    }

    /**
     * Removes the animator only when one is set.
     */
    public final void disableItemAnimator() {
        if (mBinding.rvMsgData.getItemAnimator() == null) {
            return;
        }
        mBinding.rvMsgData.setItemAnimator(null);
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // In multi-select, back only leaves multi-select and returns true.
        if (adapter != null && adapter.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        // Otherwise buffered read ids are flushed immediately and false is returned.
        periodicHandler.sendEmptyMessage(0);
        return false;
    }

    public void onChatMessageReceived(MessageModel message) {
        // Messages whose sender id is set and differs from the chat id are dropped; nulls are
        // dropped next.
        if (message != null && !TextUtils.isEmpty(message.getFromUid()) && !message.getFromUid().equals(chatId)) {
            return;
        }

        if (message == null) {
            return;
        }

        int messageType = message.getMessageType();
        // Type 8 removes the recalled message by server id and, when the content asks for it,
        // shows the recall notice row.
        if (messageType == 8) {
            // 撤回类型消息
            MsgBaseContent baseMsgContent = message.getMessageTypeBaseModel();
            if (baseMsgContent instanceof MsgRecallContent) {
                MsgRecallContent recallMsgContent = (MsgRecallContent) baseMsgContent;
                removeMessageById(recallMsgContent.getRecallMsgId());
                if (!recallMsgContent.isShowRecall()) {  // 是否展示撤回提示
                    return;
                }
                showRecallMessage(message);
            }
            return;
        }
        // Type 9 removes the message with this message's own server id.
        if (messageType == 9) {
            removeMessageById(message.getsMsgId());
            return;
        }
        // Type 100 with display 4 triggers a full reset load.
        if (message.getMessageType() == 100 && message.getDisplayType() == 4) {
            loadHistoryMessages(true, null);
            return;
        }
        // Type 100 with display 2321 carries a schedule-delete command; parse errors are printed
        // and the message is never shown.
        if (message.getMessageType() == 100 && message.getDisplayType() == 2321) {
            // 定时删除指令消息
            try {
                MsgBaseContent messageTypeBaseModel = message.getMessageTypeBaseModel();
                if (messageTypeBaseModel instanceof MsgSystemContent) {
                    MsgSystemContent systemContent = (MsgSystemContent) messageTypeBaseModel;
                    if (!systemContent.getScheduleDays().equals("0")) {
                        long currentTime = message.getMsgTime();
                        // Days are converted to milliseconds: for example "7" gives 604800000, and
                        // rows older than the command time minus that are deleted. "0" does
                        // nothing.
                        long scheduleTimestamp = Long.parseLong(systemContent.getScheduleDays()) * 86400000L;
                        deleteScheduledMessages(currentTime - scheduleTimestamp, scheduleTimestamp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Subclasses consume their own types by returning true; everything else is shown.
        if (handleExtraMessage(message)) {  // 扩展消息处理
            return;
        }

        // 常规消息展示在界面上
        onMessageReceived(message);
    }

    /**
     * The notice row is added directly and scrolled to only while the user is at the bottom and
     * not in multi-select.
     */
    public final void showRecallMessage(MessageModel message) {
        if (message == null) {
            return;
        }
        adapter.addMessage(message);
        if (!adapter.isMultiSelectMode() && atBottom && !messageList.isEmpty()) {
            scrollToLatestMessage();
        }
    }

    /**
     * Applies the same guards as updateMessageOnUi, then merges the message into the list on the
     * UI thread.
     */
    public void onMessageReceived(final MessageModel message) {
        if (message == null) {
            return;
        }

        if (message.getsMsgId() == null && TextUtils.isEmpty(message.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(message.getChatId())) {
            if (!chatId.equals(message.getChatId())) {
                return;
            }
        }

        runOnUiThread(() -> handleArrivedMessage(message));
    }

    // 处理接收消息
    public final void handleArrivedMessage(MessageModel message) {
        // upsertMessage returns false when nothing changed, and then there is no scroll.
        boolean changed = adapter.upsertMessage(message);
        if (!changed) {
            return;
        }
        // Multi-select never auto-scrolls, so the selection stays in view.
        if (adapter.isMultiSelectMode()) {
            return;
        }

        if (atBottom && !messageList.isEmpty()) {
            scrollToLatestMessage(); // 自动滚动到最新消息
        }
    }

    /**
     * Created on first voice replay and cleared in onDestroy.
     */
    public Handler earHandler = null;

    public final void loadMessageContext(int action, MessageModel msg) {
        // Action 500 swaps in the quoted message from the local store; if it is missing, nothing
        // opens.
        if (action == 500) {
            MsgBean quotedMsgBean = OIM.getInstance().getMessageManager().getMessage(chatId, msg.getQuoteID());
            if (quotedMsgBean == null) {
                return;
            }
            msg = OIMMsgBeanConverterUtils.toMessageModel(quotedMsgBean);
        }
        MessageModel finalMsg = msg;
        // The search runs with 0, 0 and an empty type set, and its result becomes the preview's
        // list.
        OIM.getInstance().getMessageManager().searchMessagesPaged(chatId, 0, 0, new HashSet<>(), result -> showImagePreview(finalMsg, result));
    }

    public final void openFileMessage(MessageModel model) {
        // Status 3 offers a re-upload, status 1 does nothing, and any other status opens the file
        // details.
        if (model.getMsgStatus() == 3) {
            FileReUploadPop pop = new FileReUploadPop(this).setOnReUploadListener(() -> resendFileMessage(model));
            new XPopup.Builder(this).isLightStatusBar(!UiModeUtil.isDarkMode(this)).hasNavigationBar(false).offsetY(-getNavigationBarHeightApi15())
                .isDarkTheme(UiModeUtil.isDarkMode(this)).asCustom(pop).show();
        } else if (model.getMsgStatus() != 1) {
            // The detail screen finds the file by chat id and client sequence.
            Intent intent = new Intent(this, FileDetailActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("msgFp", model.getClientSeq());
            intent.putExtra("isGroup", isGroup);
            startActivity(intent);
        }
    }

    /**
     * Cancel goes through the back dispatcher, the same path as the back button.
     */
    public final void onCancelMultiClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void removeMessageById(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (messageList.isEmpty()) {
            return;
        }
        // 关闭该消息的菜单
        MessageModel messageModel = MessageMenu.getInstance().getMessage();
        // An open long-press menu for this message is dismissed first, so no action runs on a
        // removed row.
        if (messageModel != null && id.equals(messageModel.getsMsgId())) {
            BasePopupView popup = MessageMenu.getInstance().getPopup();
            if (popup != null) {
                popup.dismiss();
            }
        }

        // Scans from the newest message backwards and removes only the first match. The following
        // row, now at the removed row's position, is refreshed too, since its rendering can depend
        // on the removed neighbour.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            MessageModel message = messageList.get(i);
            if (id.equals(message.getsMsgId())) {
                // The voice for this row is stopped when it is removed.
                messageList.remove(i);
                // 语音消息需要关闭对应播放
                VoicePlayer.getInstance().stopIfPlaying(message.getClientSeq());
                adapter.notifyItemRemoved(i);
                // 关联消息刷新
                if (i < messageList.size()) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Uses the adapter's data size, so an empty list scrolls to position -1.
     */
    public final void scrollToLatestMessage() {
        mBinding.rvMsgData.scrollToPosition(adapter.getData().size() - 1);
    }

    /**
     * Sends the buffer without caching. It is cleared only while connected, so while disconnected
     * the same ids are resent on each tick until the connection returns.
     */
    public final void saveUnreadMessages() {
        if (!unreadMsgIds.isEmpty()) {
            synchronized (unreadMsgIds) {
                unreadSyncIds.clear();
                unreadSyncIds.addAll(unreadMsgIds);
                if (connected) {
                    unreadMsgIds.clear();
                }
            }
            // The ids are sent as a JSON array built from the snapshot.
            OIM.getInstance().getMessageManager().sendMessageNoCache(MsgBean.obtainUnReadMessages(chatId, isGroup, GsonUtils.getGson().toJson(unreadSyncIds)));
        }
    }

    @Override
    public void finish() {
        // The draft is saved after super.finish from the current input and mentions, so a cleared
        // input saves an empty draft.
        super.finish();

        // 保存草稿
        String content = mBinding.chatBottomBar.getInput().getText().toString();
        ArrayList<HashMap<String, Object>> objList = mBinding.chatBottomBar.getAtInfo();
        OIM.getInstance().getConversationManager().saveDraft(chatId, content, objList);
        // The shared menu state is released as the screen closes.
        MessageMenu.getInstance().release();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and cancels pending sticker and voice posts; errors here are
        // ignored so the cleanup below still runs.
        try {
            mBinding.rvMsgData.setAdapter(null);
            adapter.release();
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
            if (earHandler != null) {
                earHandler.removeCallbacksAndMessages(null);
                earHandler = null;
            }
        } catch (Exception ignored) {
        }
        // The final flush runs before the listeners are removed.
        saveUnreadMessages();

        // 清空监听
        super.onDestroy();
        VoicePlayer.getInstance().onDestroy();
        OIMCenter.getInstance().removeHistoryMessageCallback(chatId);
        OIM.getInstance().getMessageManager().removeSendListener(chatId);
        OIM.getInstance().getMessageManager().removeReceiveListener(chatId);
        OIM.getInstance().getConnectManager().removeConnectListener(connectListener);
        // The SDK's read-status listener is set to null, and the 2000 ms loop is stopped last.
        OIM.getInstance().getMessageManager().setReadStatusChangedListener(null);

        AttachUploadManager.getInstance().removeUploadListener(chatId);
        MessageTranslateManage.getInstance().removeStatusListener(translateStatusListener);
        periodicHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the row in place; this path does not add rows the adapter lacks.
     */
    public final void updateMessageOnAdapter(MessageModel msgModel) {
        adapter.replaceMessage(msgModel);
    }

    public final void applyMessageUpdate(MessageModel msgModel) {
        if (adapter != null) {
            adapter.updateMessageContent(msgModel);
            // While at the bottom, a message with translate status 1 scrolls to the newest row 100
            // ms after the content update.
            if (atBottom && msgModel.getTranslateStatus() == 1) {
                mBinding.rvMsgData.postDelayed(this::scrollToLatestMessage, 100L);
            }
        }
    }

    /**
     * Not read or written by any method of this class.
     */
    public CustomRightPrimaryPopup deletePopup = null;

    /**
     * func runs with null only when the server returns true; false or null data shows a toast.
     */
    public final void checkUserAuthority(Utils.Func1 func, String authorityCode) {
        GetUserAuthorityApi api = new GetUserAuthorityApi();
        HttpEngine.request(this, api.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setAuthorityCode(authorityCode), new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> data) {
                if (data.getData() != null && data.getData().booleanValue()) {
                    func.call(null);
                } else {
                    ToastUtil.show(R.string.get_user_authority_fail);
                }
            }
        });
    }

    public final Object pickMediaFromAlbum(Object value) {
        // The album's size limit comes from SpManager, and an unparsable value falls back to 200.
        String maxFileSize = SpManager.getInstance().getMaxFileSize();
        long maxLen;
        try {
            maxLen = Long.parseLong(maxFileSize);
        } catch (Exception e) {
            e.printStackTrace();
            maxLen = 200L;
        }
        PictureSelectorUtil.openGallery(this, maxLen, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                sendSelectedMedia(result);
            }

            @Override
            public void onCancel() {

            }
        });
        // Returns null because Utils.Func1 requires a return value.
        return null;
    }

    /**
     * The picker receives the chat id; its result goes to onLocalFilesPicked.
     */
    public final Object launchFileSelector(Object value) {
        Intent intent = new Intent(this, FileSelectorActivity.class);
        intent.putExtra("chatId", chatId);
        fileSelectLauncher.launch(intent);
        return null;
    }

    public final void onLocalFilesPicked(ActivityResult value) {
        // Cancelled results, missing data or missing paths end the method; canSendMessage is
        // checked once for all the files.
        if (value.getResultCode() == Activity.RESULT_OK) {
            Intent intent = value.getData();
            if (intent == null) {
                return;
            }
            ArrayList<String> paths = intent.getStringArrayListExtra("pathList");
            if (paths == null) {
                return;
            }

            if (!canSendMessage()) {
                return;
            }

            for (String path : paths) {
                // Each path becomes a file message named after the file and sent through
                // sendMessage.
                File directFile = FileUtil.getFile(path);

                MessageModel fileMessageModel = MessageModelBuilder.getInstance().buildFileMessage(directFile.getName(), directFile.getPath());
                sendMessage(fileMessageModel);
            }
        }
    }
}
