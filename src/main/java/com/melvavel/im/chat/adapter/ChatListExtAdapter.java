/*
 * Drives the chat message list: it binds each MessageModel to a holder chosen by message type and
 * direction, and keeps the selection state for multi-select. onCreateViewHolder builds holders
 * through MessageTypeExtUtils. onBindViewHolder hands each message, the one before it and all the
 * adapter's display settings to a handler from MessageHandlerUtils, which does the actual binding.
 * The adapter keeps no copy of the data: it edits the list passed to its constructor in place and
 * notifies RecyclerView of each change. Updates find their row by client sequence, searching from
 * the end of the list, and selection changes are reported through
 * OnMultiSelectCountChangeListener.
 */
package com.melvavel.im.chat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageTypeExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.ViewTypeConvert;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as each holder's select-change listener in onBindViewHolder, so checkbox taps
 * land in onItemSelectChange.
 */
public class ChatListExtAdapter extends RecyclerView.Adapter<BaseMessageHolder> implements BaseMessageHolder.OnItemSelectChangeListener {

    public final List<MessageModel> messages;

    public final String conversationId;

    /**
     * Position to flash on its next bind, where -1 means none. onBindViewHolder resets it to -1
     * after one use, so a later rebind of the same row does not flash again.
     */
    public int highlightPosition = -1;

    public final boolean isGroupChat;

    /**
     * Messages checked in multi-select mode. Both selectAllFrom and onItemSelectChange stop adding
     * at 100 entries and show a toast instead.
     */
    public final List<MessageModel> selectedMessages = new ArrayList<>();

    public String senderTag;

    public String sessionId;

    public String searchKeyword;

    public final int languageType;

    public BaseMessageHolder.OnMsgActionCallback actionCallback;
    public BaseMessageHolder.OnLongClickCallback longClickCallback;
    public BaseMessageHolder.OnSendFriendApplyCallback friendApplyCallback;
    public boolean showAvatar;
    public boolean hideTranslate;
    public boolean isMultiSelect;
    public boolean isEditable;
    public GroupActiveConfigurationApi.Result activeConfig;
    public OnMultiSelectCountChangeListener multiSelectListener;
    public OnGameMsgListener gameMsgListener;
    public BaseMessageHolder.OnMsgUnReadCounter unReadCounter;
    public String groupId;
    /**
     * Set only through stickersAnimListener, so it stays null until a handler reports keys. It is
     * the same set the handlers receive on bind, so removeStickerAnimKey edits what they see.
     */
    public HashSet<String> stickerAnimKeys;
    //游戏贴纸动画播放回调
    public final onGameStickersHasAnimationNumChangeListener stickersAnimListener = new onGameStickersHasAnimationNumChangeListener() {
        @Override
        public void onStickerAnimKeysChanged(HashSet<String> animKeys) {
            stickerAnimKeys = animKeys;
        }
    };

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        return messages != null ? messages.size() : 0;
    }

    public final MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {
        @Override
        public void click(int position, String url) {
            //多选模式下禁止点击
            if (isMultiSelect) {
                // Link taps are ignored while in multi-select, so no link opens while rows are
                // being picked.
                return;
            }
            if (actionCallback != null) {
                actionCallback.onMsgClick(position, -1, 6, false, url);
            }
        }
    };
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ChatListExtAdapter(List<MessageModel> messages, String conversationId, boolean isGroupChat) {
        this.messages = messages;
        this.conversationId = conversationId;
        this.isGroupChat = isGroupChat;
        // The language is read once here, so a later language switch does not reach this adapter
        // until a new one is built.
        this.languageType = MultiLanguageUtil.getInstance().getLanguage();
        // Translation is hidden only when the stored switch is the string "false"; any other value
        // leaves hideTranslate false until setHideTranslate changes it.
        if (SpManager.getInstance().getTranslateSwitch().equals("false")) {
            this.hideTranslate = true;
        }
        activeConfig = SpManager.getInstance().getGroupActiveConfig();
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setOnGameMsgListener(OnGameMsgListener gameMsgListener) {
        this.gameMsgListener = gameMsgListener;
    }
    public void setOnMsgUnReadCounter(BaseMessageHolder.OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    public void setOnSendFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback callback) {
        friendApplyCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {

        // Out-of-range positions and null entries get view type -1 instead of throwing.
        if (messages == null || messages.isEmpty() || position >= messages.size() || position < 0) {
            return -1;
        }

        MessageModel messageModel = messages.get(position);
        if (messageModel == null) {
            return -1;
        }
        int mType = messageModel.getMessageType();
        // A quote ID that is non-empty and is not the text "null" in any letter case overrides the
        // real type with 500. As a result, every quoted message shares one view type whatever its
        // content type, while a stored "NULL" counts as no quote.
        if (!TextUtils.isEmpty(messageModel.getQuoteID()) && !"null".equals(messageModel.getQuoteID().toLowerCase())) {
            // 引用消息
            mType = 500;
        }
        // The view type combines direction (1 for messages the user sent, 0 otherwise) with the
        // message type, and onBindViewHolder recovers the message type with
        // ViewTypeConvert.toMessageType.
        return ViewTypeConvert.toViewType(messageModel.isMeSend() ? 1 : 0,
                mType);
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Holders receive the callbacks current at creation time, so a callback set later through
        // the setters does not reach holders already built here.
        BaseMessageHolder holder = MessageTypeExtUtils.createViewHolder(viewGroup, i);
        holder.setConversationId(conversationId);
        holder.setGroupChat(isGroupChat);
        holder.setOnMsgActionCallback(actionCallback);
        holder.setOnLongClickCallback(longClickCallback);
        holder.setOnMsgUnReadCounter(unReadCounter);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder viewHolder, int i) {
        if (messages == null || i >= messages.size() || i < 0) return;
        viewHolder.setOnItemSelectChangeListener(this);
        // The handler is picked by the message type recovered from the view type, so a quoted
        // message goes to the handler for 500, not the one for its content type.
        int viewType = ViewTypeConvert.toMessageType(getItemViewType(i));
        // The previous message is passed along to the handler; row 0 has none and passes null.
        MessageModel preItem = null;
        if (i - 1 >= 0) {
            preItem = messages.get(i - 1);
        }
        MessageModel current = messages.get(i);
        if (current == null) return;
        // Unread reporting runs on every bind, so the same message is reported again each time its
        // row is rebound.
        countUnread(current);

        // Each bind passes the current values of the adapter's fields. A change to a setting such
        // as showAvatar or searchKeyword only shows after the affected rows are rebound, for
        // example through a notify call.
        MessageHandlerUtils.getHandler(viewType)
                .holder(viewHolder).message(current)
                .preMessage(preItem)
                .groupId(groupId)
                .searchKeyword(searchKeyword)
                .senderTag(senderTag)
                .sessionId(sessionId)
                .showAvatar(showAvatar)
                .hideTranslate(hideTranslate)
                .groupChat(isGroupChat)
                .languageType(languageType)
                .urlSpanClickListener(urlSpanClickListener)
                .friendApplyCallback(friendApplyCallback)
                .conversationId(conversationId)
                .multiSelect(isMultiSelect)
                .fromHistory(false)
                .selectedMessages(selectedMessages)
                .gameMsgListener(gameMsgListener)
                .stickersAnimListener(stickersAnimListener)
                .stickerAnimKeys(stickerAnimKeys)
                .activeConfig(activeConfig)
                .editable(isEditable)
                .chatInfo(this)
                .bind();
        if (highlightPosition != -1 && highlightPosition == i) {
            highlightView(viewHolder.getHighlightView());
            highlightPosition = -1;
        }
    }


    public final void highlightView(View view) {

        if (view == null) return;
        // Alpha runs from 0 to 1 over 300 ms, then repeats five times in reverse: six passes in
        // all (1.8 s). The view blinks three times and the last pass ends at 0.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.setRepeatCount(5);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.start();
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@androidx.annotation.NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                // Pins alpha at 0 once the blink ends, leaving the view hidden until something
                // else shows it.
                view.setAlpha(0f);
            }
        });
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setMessages(List<MessageModel> allMessages) {
        // The final list is refilled in place, so anyone holding it through getData sees the new
        // contents. The lock is the one getMessageSafe uses, so that read never runs between the
        // clear and the addAll.
        synchronized (this) {
            messages.clear();
            messages.addAll(allMessages);
        }
        notifyDataSetChanged();
    }


    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setHideTranslate(boolean hide) {
        this.hideTranslate = hide;
    }

    public void selectAllFrom(int startPosition) {
        clearSelectedMessages();
        // Selection restarts from scratch, so rows before startPosition end up unselected. With
        // 250 rows and startPosition 100, rows 100 onward are taken, skipped types excepted, until
        // 100 are selected.
        for (int offset = startPosition; offset < getItemCount(); ++offset) {
            MessageModel message = getMessageSafe(offset);
            if (selectedMessages.size() >= 100) {
                ToastUtil.show(StringUtils.getString(R.string.chat_select_max_msg));
                break;
            }
            // Messages of these types are never selected in bulk.
            if (message.getMessageType() == 19
                    || message.getMessageType() == -1
                    || message.getMessageType() == 6
                    || message.getMessageType() == 8
                    || message.getMessageType() == 9
                    || message.getMessageType() == 15
                    || message.getMessageType() == 20
                    || message.getMessageType() == 16
                    || message.getMessageType() == 21
                    || message.getMessageType() == 100
                    || message.getMessageType() == 18) {
                continue;
            }
            selectedMessages.add(message);
        }
        // All rows are rebound so each shows its new checked state. The listener then gets the
        // final count, after the 0 that clearSelectedMessages already reported.
        notifyDataSetChanged();
        if (multiSelectListener != null) multiSelectListener.onSelectCountChanged(selectedMessages.size());
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void selectSingleMessage(int position) {
        // Turns multi-select on and makes this message the only selection, dropping any earlier
        // picks.
        isMultiSelect = true;
        selectedMessages.clear();
        selectedMessages.add(getMessageSafe(position));
        notifyDataSetChanged();
        if (multiSelectListener != null) multiSelectListener.onSelectCountChanged(1);
    }

    public void clearSelectedMessages() {
        // Empties the selection without rebinding rows, so callers that need the checkboxes
        // redrawn must notify afterward, as selectAllFrom does.
        getSelectedMessages().clear();
        if (multiSelectListener != null) multiSelectListener.onSelectCountChanged(0);


    }

    public void exitMultiSelect() {
        // Leaves selectedMessages as it is; only the mode flag changes before all rows are
        // rebound.
        isMultiSelect = false;
        notifyDataSetChanged();
    }


    public void setOnMultiSelectCountChangeListener(OnMultiSelectCountChangeListener multiSelectCountChangeListener) {
        this.multiSelectListener = multiSelectCountChangeListener;
    }


    public int indexOfMessage(MessageModel messageModel) {
        if (this.messages != null && !this.messages.isEmpty()) {
            return this.messages.indexOf(messageModel);
        }
        return -1;
    }

    public MessageModel getMessageAt(int index) {
        if (index >= 0 && index < messages.size()) {
            return messages.get(index);
        }
        return null;
    }

    public MessageModel getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);

    }

    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    /**
     * 安全的获取消息
     */
    public MessageModel getMessageSafe(int index) {
        // Returns null for a null or empty list and for any index outside 0 to size minus 1, so
        // callers must handle null.
        synchronized (this) {
            if (messages == null || messages.isEmpty()) {
                return null;
            }
            if (index < 0 || index > (messages.size() - 1)) {
                return null;
            }
            return messages.get(index);
        }
    }

    public void updateMessageStatus(MessageModel message, int msgStatus, int translateStatus) {
        // Searches from the end and updates only the last message whose client sequence matches.
        // The server message ID is copied only when non-empty, so an empty one never wipes a
        // stored ID.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                MessageModel msgModel = messages.get(i);
                msgModel.setMsgStatus(msgStatus);
                msgModel.setTranslateStatus(translateStatus);
                if (!TextUtils.isEmpty(message.getsMsgId())) {
                    msgModel.setsMsgId(message.getsMsgId());
                }

                msgModel.setMessageTypeBaseModel(message.getMessageTypeBaseModel());
                messages.set(i, msgModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void updateMessageContent(MessageModel message) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                MessageModel msgModel = messages.get(i);
                msgModel.setMessageTypeBaseModel(message.getMessageTypeBaseModel());
                messages.set(i, msgModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void removeStickerAnimKey(String key) {
        if (stickerAnimKeys != null) {
            stickerAnimKeys.remove(key);
        }
    }

    public void updateReadCount(String clientSeq, long send, long sendTotal) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(clientSeq)) {
                MessageModel msgModel = messages.get(i);
                // Group messages take the given counts: for example, send 3 and sendTotal 5 gives
                // 3 of 5 read. One-to-one messages are set to 1 of 1 whatever was passed. Either
                // way the message is marked read and its row rebound.
                if (msgModel.isGroup()) {
                    msgModel.setSendTotalCount(sendTotal);
                    msgModel.setSendReadCount(send);
                } else {
                    msgModel.setSendTotalCount(1);
                    msgModel.setSendReadCount(1);

                }
                msgModel.setRead(true);
                messages.set(i, msgModel);
                notifyItemChanged(i);
                break;
            }
        }
    }


    public void countUnread(MessageModel message) {
        // Reports only messages that have both a client sequence and a server message ID, so a
        // message without a server ID yet is skipped.
        if (!TextUtils.isEmpty(message.getClientSeq()) && !TextUtils.isEmpty(message.getsMsgId())) {
            // 上报消息未读
            unReadCounter.onMsgUnRead(message);
        }
    }

    /**
     * Returns false when a message with the same client sequence was found and replaced in place.
     * Returns true when none matched and the message was appended as the last row.
     */
    public boolean upsertMessage(MessageModel message) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                messages.set(i, message);
                notifyItemChanged(i);
                return false;
            }
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        return true;
    }

    public void addMessage(MessageModel messageModel) {
        messages.add(messageModel);
        notifyItemInserted(messages.size() - 1);
    }

    public void notifyMessageChanged(MessageModel messageModel) {
        if (!messages.isEmpty()) {
            // Matching uses List.indexOf, so MessageModel's equals decides which row is refreshed;
            // with no match, every row is left as is.
            int index = messages.indexOf(messageModel);
            if (index >= 0) notifyItemChanged(index);
        }
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void replaceMessage(MessageModel messageModel) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(messageModel.getClientSeq())) {
                messages.set(i, messageModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public boolean isMultiSelectMode() {
        return isMultiSelect;
    }


    /**
     * Returns the adapter's own list, not a copy. Changes made through it are not announced to
     * RecyclerView until a notify call.
     */
    public List<MessageModel> getData() {
        return messages;
    }

    public void setOnMsgActionCallback(BaseMessageHolder.OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setOnLongClickCallback(BaseMessageHolder.OnLongClickCallback callback) {
        this.longClickCallback = callback;
    }

    public void setSenderTag(String tag) {
        this.senderTag = tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<MessageModel> getSelectedMessages() {
        return selectedMessages;
    }

    @Override
    public boolean onItemSelectChange(boolean isCheck, int position) {
        MessageModel message = getMessageSafe(position);
        if (isCheck) {
            // Once 100 messages are selected, a check is refused with a toast and false is
            // returned; unchecking is always accepted.
            if (selectedMessages.size() >= 100) {
                ToastUtil.show(StringUtils.getString(R.string.chat_select_max_msg));
                return false;
            }
            selectedMessages.add(message);
        } else {
            // Removes the first entry equal to the message; the count reported below is the size
            // after the change.
            selectedMessages.remove(message);
        }
        if (multiSelectListener != null) multiSelectListener.onSelectCountChanged(selectedMessages.size());
        return true;
    }

    public void release() {
        // Drops the game listener so later binds pass null for it.
        gameMsgListener = null;
        MessageHandlerUtils.release();
    }

    public interface OnMultiSelectCountChangeListener {
        void onSelectCountChanged(int selectCount);
    }

    public interface OnGameMsgListener {
        void onGameMsg(String action, MessageModel messageModel);
    }

    public interface onGameStickersHasAnimationNumChangeListener {
        void onStickerAnimKeysChanged(HashSet<String> animKeys);
    }


    public String myAvatar;
    public String myNickname;
    public String chatAvatar;
    public String chatName;
    public boolean fileHelper;
    public boolean activeEnabled;
    public boolean userDisabled;

    /** The avatar on the user's own rows. */
    public void setMyAvatar(String myAvatar) {
        this.myAvatar = myAvatar;
    }

    /** The name a notice of the user's own (a recall) shows. */
    public void setMyNickname(String myNickname) {
        this.myNickname = myNickname;
    }

    /** The avatar on the peer's rows of a one-to-one chat. */
    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    /** The name the peer's notices (a recall) show in a one-to-one chat. */
    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /** A chat with oneself: no read counts. */
    public void setFileHelper(boolean fileHelper) {
        this.fileHelper = fileHelper;
    }

    /** Shows each group sender's activity level by the name. */
    public void setActiveEnabled(boolean activeEnabled) {
        this.activeEnabled = activeEnabled;
    }

    /** The peer's account is disabled: the peer's avatar is shown faded. */
    public void setUserDisabled(boolean userDisabled) {
        this.userDisabled = userDisabled;
    }

    /** Older messages go above the loaded ones. */
    public void addHistoryMessages(List<MessageModel> history) {
        // Existing rows shift down by history.size(): with 20 rows loaded and 10 older ones added,
        // the old first row moves to position 10. The history list keeps its given order above
        // them.
        messages.addAll(0, history);
        notifyItemRangeInserted(0, history.size());
    }
}
