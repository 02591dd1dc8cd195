/*
 * Shows the messages packed inside a merged-forward record and lets the user open records nested
 * inside it, up to a depth limit. initView reads the chat id, root message fp, current nested fp
 * and depth from the intent. It then sets up the list and loads the record off the main thread
 * through OIM's message manager. Every load outcome ends in showMergeMessages, which either fills
 * the adapter or closes the screen. Taps from the adapter's callback go to media preview, voice
 * playback, file detail, a link page or a new instance of this screen one layer deeper.
 */
package com.melvavel.im.chat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.audio.VoicePlayListener;
import com.melvavel.base.audio.VoicePlayer;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.RecycleViewDivider;
import com.melvavel.base.view.web.ChatLinkActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ForwardDetailAdapter;
import com.melvavel.im.chat.databinding.ActivityForwardDetailBinding;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.mediapick.PicturePreviewUtil;
import com.melvavel.mediapick.PreviewModel;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.util.Collections;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ForwardDetailActivity extends BaseActivity<ActivityForwardDetailBinding> {
    public String chatId;
    public String msgFp;
    /**
     * Client seq of the nested record being shown; for the top-level record it equals msgFp,
     * because initView falls back to msgFp when this extra is absent.
     */
    public String curMsgFp;
    public boolean isGroup;
    /**
     * Nesting depth of this screen, 1 for the top record; each nested open adds one.
     */
    public int layers;

    /**
     * Read once per instance from the logged-in user's session; a screen whose layers exceed it
     * still shows its messages but will not open deeper records.
     */
    public final int MAX_LAYERS = JIMSdk.getInstance().getSession().getUser().getMaxForwardLayers();

    public ForwardDetailAdapter forwardDetailAdapter;

    public MergeForwardMessage mergeMessage = null;
    public static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };


    /**
     * Opens the top-level record at depth 1 with no curMsgFp extra.
     */
    public static void startRoot(Context context, String chatId, String fp, boolean isGroup) {
        start(context, chatId, fp, isGroup, 1);
    }

    public static void start(Context context, String chatId, String msgFp, boolean isGroup, int layers) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }

    /**
     * Used for nested records: msgFp stays the root record while curMsgFp names the inner one.
     */
    public static void start(Context context, String chatId, String msgFp, String curMsgFp, boolean isGroup, int layers) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("curMsgFp", curMsgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }


    private void initAdapter() {
        // The second flag is true once the depth passes the limit; with a limit of 3, layers 4
        // gives true and layers 3 gives false.
        forwardDetailAdapter = new ForwardDetailAdapter(isGroup, layers > MAX_LAYERS);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mBinding.rv.setLayoutManager(linearLayoutManager);
        mBinding.rv.setAdapter(forwardDetailAdapter);

        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setHasFixedSize(true);
    }

    @Override
    public void onDestroy() {
        // Any exception from detaching or releasing is caught, so super.onDestroy and the voice
        // player teardown still run.
        try {
            mBinding.rv.setAdapter(null);
            forwardDetailAdapter.release();
        } catch (Exception e) {

        }
        super.onDestroy();
        VoicePlayer.getInstance().onDestroy();
    }


    /**
     * Turns a stored media path into a full URL through MessageExtUtils; previewMedia uses it for
     * both the thumbnail and the full media.
     */
    public final String getMediaPath(String middlePath) {
        return MessageExtUtils.toFullUrl(middlePath);
    }



    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rv);
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        curMsgFp = getIntent().getStringExtra("curMsgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        layers = getIntent().getIntExtra("layers", 1);
        if (TextUtils.isEmpty(curMsgFp)) {
            curMsgFp = msgFp;
        }
        // Only chatId and msgFp are checked, since without them there is nothing to load; the
        // screen closes before the adapter exists.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        disableItemAnimator();
        // The adapter must exist before loadMergeMessages, because every load outcome calls
        // showMergeMessages, which writes into it.
        initAdapter();
        setTextCenterStyle();
        loadMergeMessages();
    }

    @Override
    public void onEvent() {
        forwardDetailAdapter.setOnMsgActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onMsgClick(int pos, int mediaType, int actionType, boolean isReceive, String content) {
                MessageModel model = forwardDetailAdapter.getData().get(pos);
                if (model == null) {
                    return;
                }
                // actionType 0 is a tap on the message body and is dispatched by mediaType; 6
                // opens the tapped content in ChatLinkActivity along with the message's client
                // seq.
                switch (actionType) {
                    case 0: {
                        switch (mediaType) {
                            case 1:
                            case 2:
                                // Media and file messages without a URL are ignored rather than
                                // opened.
                                if (model.getMessageTypeBaseModel().getUrl() == null) {
                                    return;
                                }
                                previewMedia(model);
                                break;
                            case 4:
                                playVoice(model, true);
                                break;
                            case 5:
                                if (model.getMessageTypeBaseModel().getUrl() == null) {
                                    return;
                                }
                                openFileDetail(model);
                                break;
                            case MsgBean.TYPE_MERGE_FORWARD:
                                // Past the depth limit a tapped nested record does nothing; the
                                // adapter got the same information through its constructor flag.
                                if (layers > MAX_LAYERS) {
                                    return;
                                }
                                openForwardDetail(model);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 6:
                        ChatLinkActivity.start(ActivityUtils.getTopActivity(), 1, content, "" + model.getClientSeq());
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onResendClick(MessageModel messageModel) {

            }
        });
    }

    public final void openForwardDetail(MessageModel model) {
        // The root chatId and msgFp are kept and the tapped message's client seq becomes the new
        // curMsgFp, so from depth 2 this opens depth 3.
        start(this, chatId, msgFp, model.getClientSeq(), isGroup, layers + 1);
    }

    /** A file inside a record is not one of the chat's stored messages: it opens by its name and url. */
    public final void openFileDetail(MessageModel model) {
        MsgFileContent content = (MsgFileContent) model.getMessageTypeBaseModel();
        CommonFileDetailActivity.start(this, content.getFileName(), content.getUrl(), content.getSize());
    }

    /**
     * Toggles playback of one voice message: a playing clip is stopped; otherwise the second path
     * of the media paths pair is played, with callbacks that update the progress and the playing
     * flag.
     */
    public final void playVoice(MessageModel model, boolean isDetail) {
        MsgVoiceContent voiceContent = (MsgVoiceContent) model.getMessageTypeBaseModel();
        if (voiceContent.isPlaying()) {
            VoicePlayer.getInstance().stop();
            voiceContent.setPlaying(false);
        } else {
            Pair<String, String> paths = MessageExtUtils.getMediaPaths(model);
            // The flag is set before play so that the refresh at the end already draws the clip as
            // playing.
            voiceContent.setPlaying(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onComplete(String clientSeq) {
                    voiceContent.setPlaying(false);
                    refreshMessageItem(model);
                }

                @Override
                public void onProgress(String clientSeq, int progress) {
                    model.setProgress(progress);
                    refreshMessageItem(model);
                }

                @Override
                public void onStart(String clientSeq) {
                    model.setProgress(0);
                    voiceContent.setPlaying(true);
                    refreshMessageItem(model);
                }
            }, model.getClientSeq() + "", paths.second, this, isDetail);
        }
        // Redraws the row in both branches, so a stopped clip loses its playing state at once.
        refreshMessageItem(model);
    }

    public final void previewMedia(MessageModel model) {
        // Previews a single item at index 0; the play icon shows only for message type 2.
        boolean showPlayIcon = model.getMessageType() == 2;
        PicturePreviewUtil.preview(this, Collections.singletonList(new PreviewModel(getMediaPath(model.getMessageTypeBaseModel().getThumbUrl()),
                getMediaPath(model.getMessageTypeBaseModel().getUrl()),
                showPlayIcon)), 0);
    }

    private void setTextCenterStyle() {
        if (mTvCenterTitle != null) {
            // 16dp is converted to pixels and applied with the px unit, so the size is not scaled
            // twice.
            mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(getApplicationContext(), 16));
            mTvCenterTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    private void refreshMessageItem(MessageModel model) {
        // Rows are refreshed only once a record has loaded; the position comes from indexOf on the
        // adapter's list, so the same model must be in that list.
        if (forwardDetailAdapter != null && mergeMessage != null) {
            forwardDetailAdapter.notifyItemChanged(forwardDetailAdapter.getData().indexOf(model));
        }
    }

    /**
     * Shared end point of every load outcome: after a failure or cancel, mergeMessage is still
     * null, so the user gets the no-such-message toast and the screen finishes.
     */
    public final void showMergeMessages() {
        hideDialog();
        if (mergeMessage == null || mergeMessage.getMsgBeans() == null) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        setTitle(mergeMessage.getTitle());
        // The record's stored beans are converted to message models before the adapter gets them.
        forwardDetailAdapter.setMessages(OIMMsgBeanConverterUtils.toMessageModels(mergeMessage.getMsgBeans()));
    }

    private void loadMergeMessages() {
        showLoadingDialog("");
        // Fetches the record on a cached background thread using the root fp, current fp and
        // depth; showMergeMessages closes the loading dialog opened just above.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MergeForwardMessage>() {
            @Override
            public void onSuccess(MergeForwardMessage mergeForwardMessage) {
                mergeMessage = mergeForwardMessage;
                showMergeMessages();
            }

            @Override
            public MergeForwardMessage doInBackground() throws Throwable {
                return OIM.getInstance().getMessageManager().getMergeForwardMessage(chatId, msgFp, curMsgFp, layers);
            }

            @Override
            public void onFail(Throwable t) {
                showMergeMessages();
            }

            @Override
            public void onCancel() {
                showMergeMessages();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused, not stopped, when the screen leaves the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    private void disableItemAnimator() {
        // Removes the item animator so that the frequent notifyItemChanged calls made during voice
        // playback redraw rows without change animations.
        if (mBinding.rv.getItemAnimator() == null) {
            return;
        }
        mBinding.rv.setItemAnimator(null);
    }


}
