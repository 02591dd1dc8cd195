/*
 * Binds one chat list row from a message and the list's state. getHandler hands out a single
 * mutable Handler per message type from a static cache, so every row of a type reuses the same
 * object until release clears the cache. A caller sets fields through the chained setters, then
 * calls bind, which sets the timestamp, then the row's direction, avatar, name, level, send state,
 * read label, translation, checkbox and click listeners, and finally passes the handler to the
 * holder's bindContent. Fields keep their values from one bind to the next, so any field not set
 * again carries over from the previous row of that type.
 */
package com.melvavel.im.chat.factory;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatListExtAdapter;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Binds a message row: one reusable handler per message type, kept until release(). */
public final class MessageHandlerUtils {
    /**
     * Keyed by message type; a SparseArray maps int keys without boxing.
     */
    private static final SparseArray<Handler> HANDLERS = new SparseArray<>();

    private MessageHandlerUtils() {
    }

    /**
     * Creates the handler on first request for a type and returns the same instance afterwards, so
     * two rows of one type share and overwrite one Handler.
     */
    public static Handler getHandler(int messageType) {
        Handler handler = HANDLERS.get(messageType);
        if (handler == null) {
            handler = new Handler(messageType);
            HANDLERS.put(messageType, handler);
        }
        return handler;
    }

    /**
     * Drops every cached handler together with the holders, messages and listeners they still
     * reference; the next getHandler call builds a fresh one.
     */
    public static void release() {
        HANDLERS.clear();
    }

    /** Takes a row's holder, message and list state, then bind() shows them. */
    public static final class Handler {
        /**
         * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
         */
        private static final long TIME_GAP = 5 * 60 * 1000L;
        public final int messageType;
        public BaseMessageHolder holder;
        public MessageModel message;
        public MessageModel preMessage;
        public String groupId;
        public String searchKeyword;
        public String senderTag;
        public String sessionId;
        public boolean showAvatar;
        public boolean hideTranslate;
        public boolean groupChat;
        public int languageType;
        public MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener;
        public BaseMessageHolder.OnSendFriendApplyCallback friendApplyCallback;
        public String conversationId;
        public boolean multiSelect;
        public boolean fromHistory;
        public List<MessageModel> selectedMessages;
        public ChatListExtAdapter.OnGameMsgListener gameMsgListener;
        public ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener stickersAnimListener;
        public HashSet<String> stickerAnimKeys;
        public GroupActiveConfigurationApi.Result activeConfig;
        public boolean editable;
        public ChatListExtAdapter chatInfo;

        Handler(int messageType) {
            this.messageType = messageType;
        }

        public Handler holder(BaseMessageHolder holder) { this.holder = holder; return this; }
        public Handler message(MessageModel message) { this.message = message; return this; }
        public Handler preMessage(MessageModel preMessage) { this.preMessage = preMessage; return this; }
        public Handler groupId(String groupId) { this.groupId = groupId; return this; }
        public Handler searchKeyword(String searchKeyword) { this.searchKeyword = searchKeyword; return this; }
        public Handler senderTag(String senderTag) { this.senderTag = senderTag; return this; }
        public Handler sessionId(String sessionId) { this.sessionId = sessionId; return this; }
        public Handler showAvatar(boolean showAvatar) { this.showAvatar = showAvatar; return this; }
        public Handler hideTranslate(boolean hideTranslate) { this.hideTranslate = hideTranslate; return this; }
        public Handler groupChat(boolean groupChat) { this.groupChat = groupChat; return this; }
        public Handler languageType(int languageType) { this.languageType = languageType; return this; }
        public Handler urlSpanClickListener(MessageExtUtils.OnUrlMsgSpanClickListener listener) { this.urlSpanClickListener = listener; return this; }
        public Handler friendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback callback) { this.friendApplyCallback = callback; return this; }
        public Handler conversationId(String conversationId) { this.conversationId = conversationId; return this; }
        public Handler multiSelect(boolean multiSelect) { this.multiSelect = multiSelect; return this; }
        public Handler fromHistory(boolean fromHistory) { this.fromHistory = fromHistory; return this; }
        public Handler selectedMessages(List<MessageModel> selectedMessages) { this.selectedMessages = selectedMessages; return this; }
        public Handler gameMsgListener(ChatListExtAdapter.OnGameMsgListener listener) { this.gameMsgListener = listener; return this; }
        public Handler stickersAnimListener(ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener listener) { this.stickersAnimListener = listener; return this; }
        public Handler stickerAnimKeys(HashSet<String> stickerAnimKeys) { this.stickerAnimKeys = stickerAnimKeys; return this; }
        public Handler activeConfig(GroupActiveConfigurationApi.Result activeConfig) { this.activeConfig = activeConfig; return this; }
        public Handler editable(boolean editable) { this.editable = editable; return this; }
        /** The list's own and peer's names and avatars, and its file-helper, disabled-peer and activity flags. */
        public Handler chatInfo(ChatListExtAdapter chatInfo) { this.chatInfo = chatInfo; return this; }

        /**
         * Needs holder and message set; bindRow also reads chatInfo and selectedMessages without
         * null checks, so rows that have llRow need both non-null.
         */
        public void bind() {
            BaseMessageHolder h = holder;
            MessageModel m = message;
            if (h.tvTime != null) {
                // The time header shows on the first row or when the gap to the previous message
                // is strictly over 300000 ms. For example, 10:00:00 then 10:06:00 is a 360000 ms
                // gap and shows it, while exactly 10:05:00 hides it.
                h.tvTime.setVisibility(preMessage == null || m.getMsgTime() - preMessage.getMsgTime() > TIME_GAP ? View.VISIBLE : View.GONE);
                // A new formatter is built per bind, in the device's default locale, showing
                // minutes precision.
                h.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(m.getMsgTime())));
            }
            // Rows without llRow skip all per-row chrome and only get the time and the content
            // binding.
            if (h.llRow != null) bindRow(h, m);
            h.bindContent(this, m);
        }

        private void bindRow(BaseMessageHolder h, MessageModel m) {
            Context context = h.itemView.getContext();
            boolean me = m.isMeSend();
            boolean selecting = multiSelect;
            int type = messageType;
            // Own messages get right-to-left direction, so the row and the bubble row lay out
            // their children mirrored compared with received ones.
            int direction = me ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            h.llRow.setLayoutDirection(direction);
            h.llBubbleRow.setLayoutDirection(direction);
            h.flContent.setBackgroundResource(me ? R.color.chat_list_bubble_send : R.color.chat_list_bubble_receive);
            // Own rows load myAvatar and one-to-one rows load the peer's chatAvatar; group rows
            // from others pass null to the loader instead of any avatar.
            ImageLoader.getInstance().load(me ? chatInfo.myAvatar : groupChat ? null : chatInfo.chatAvatar)
                    .circle(true).placeholder(R.drawable.ic_placeholder).into(h.ivAvatar);
            // The avatar is dimmed to 0.4 only for a received one-to-one message when chatInfo
            // marks the peer as disabled.
            h.ivAvatar.setAlpha(!me && !groupChat && chatInfo.userDisabled ? 0.4f : 1f);
            boolean showName = groupChat && !me;
            h.tvName.setVisibility(showName ? View.VISIBLE : View.GONE);
            h.tvName.setText(m.getSenderNickName());
            // A level is computed only when the name is shown (group, not own) and chatInfo has
            // activity enabled; otherwise the level view is hidden.
            String level = showName && chatInfo.activeEnabled ? levelName(m.getActivityScore()) : null;
            h.tvLevel.setVisibility(level == null ? View.GONE : View.VISIBLE);
            h.tvLevel.setText(level);
            // For own messages, status 1 shows the progress bar and status 3 shows the resend
            // button; other statuses show neither.
            h.pbSending.setVisibility(me && m.getMsgStatus() == 1 ? View.VISIBLE : View.GONE);
            h.ivResend.setVisibility(me && m.getMsgStatus() == 3 ? View.VISIBLE : View.GONE);
            // A read label appears only for own messages with status 2 outside the file-helper
            // chat. Group messages show sendReadCount and sendTotalCount through the read-count
            // string, for example 3 and 10; one-to-one ones show the read or unread string from
            // isRead.
            String read = !me || m.getMsgStatus() != 2 || chatInfo.fileHelper ? null
                    : m.isGroup() ? context.getString(R.string.chat_list_read_count, m.getSendReadCount(), m.getSendTotalCount())
                    : context.getString(m.isRead() ? R.string.chat_list_read : R.string.chat_list_unread);
            h.tvRead.setVisibility(read == null ? View.GONE : View.VISIBLE);
            h.tvRead.setText(read);
            bindTranslation(h, m, context);
            h.cbSelect.setVisibility(selecting ? View.VISIBLE : View.GONE);
            // selectedMessages must be non-null; contains relies on MessageModel's equals to tick
            // the box.
            h.cbSelect.setChecked(selectedMessages.contains(m));

            // The listeners capture the local selecting and type, freezing the values from this
            // bind even though the shared handler's fields change for later rows.
            h.itemView.setOnClickListener(selecting ? v -> h.toggleSelect() : null);
            h.flContent.setOnClickListener(v -> {
                if (selecting) h.toggleSelect();
                else if (h.actionCallback != null) h.actionCallback.onMsgClick(h.getBindingAdapterPosition(), type, 0, false, null);
            });
            // Returning true consumes the long press in both modes, so in selection mode it does
            // nothing and still does not fall through to a click.
            h.flContent.setOnLongClickListener(v -> {
                if (!selecting && h.longClickCallback != null) {
                    h.longClickCallback.onBubbleLongClick(h.getBindingAdapterPosition(), v, h.getBindingAdapterPosition(), h);
                }
                return true;
            });
            h.ivAvatar.setOnClickListener(v -> click(h, 4));
            h.ivAvatar.setOnLongClickListener(v -> {
                if (h.longClickCallback != null) h.longClickCallback.onAvatarLongClick(v, h.getBindingAdapterPosition());
                return true;
            });
            h.tvLevel.setOnClickListener(v -> click(h, 9));
            h.ivResend.setOnClickListener(v -> {
                if (h.actionCallback != null) h.actionCallback.onResendClick(m);
            });
        }

        private void bindTranslation(BaseMessageHolder h, MessageModel m, Context context) {
            MsgBaseContent content = hideTranslate ? null : m.getMessageTypeBaseModel();
            String text = null;
            if (content instanceof MsgTextContent) {
                MsgTextContent textContent = (MsgTextContent) content;
                int status = m.getTranslateStatus();
                // Status 1 shows the translating string, 2 shows the send-side or receive-side
                // translation by direction, 3 shows the failure string, and any other status hides
                // the view. Non-text content or hideTranslate also gives null.
                text = status == 1 ? context.getString(R.string.chat_list_translating)
                        : status == 2 ? (m.isMeSend() ? textContent.getSendTranslation() : textContent.getReceiveTranslation())
                        : status == 3 ? context.getString(R.string.chat_list_translate_failed) : null;
            }
            h.tvTranslate.setVisibility(text == null ? View.GONE : View.VISIBLE);
            h.tvTranslate.setText(text);
            // Only a failed translation (status 3) is tappable, sending click type 8.
            h.tvTranslate.setOnClickListener(m.getTranslateStatus() == 3 ? v -> click(h, 8) : null);
        }

        private void click(BaseMessageHolder h, int clickType) {
            // Reads the handler's current multiSelect field at tap time, not the value captured
            // when the row was bound, and passes message type -1 with the click type.
            if (!multiSelect && h.actionCallback != null) h.actionCallback.onMsgClick(h.getBindingAdapterPosition(), -1, clickType, false, null);
        }

        /** The level whose threshold the points reach (levels come highest first), or null. */
        private String levelName(long score) {
            if (activeConfig == null || activeConfig.getLevels() == null) return null;
            // The first level whose integral the score reaches wins. With levels 1000 then 500, a
            // score of 700 fails the first and returns the second's name; 300 reaches neither and
            // returns null.
            for (GroupActiveConfigurationApi.Result.LevelsDTO level : activeConfig.getLevels()) {
                if (score >= level.getIntegral()) return level.getLevelName();
            }
            return null;
        }

        /** Who a notice names: the user's own nickname, a group member's, or the peer's. */
        public String senderName(MessageModel m) {
            return m.isMeSend() ? chatInfo.myNickname : groupChat ? m.getSenderNickName() : chatInfo.chatName;
        }

        /** A game sticker the user sent and that has not rolled: rolls it once (the list keeps its key). */
        public void playGame(MessageModel m) {
            // Works on a copy, so the handler's stickerAnimKeys set is never changed here; a null
            // field starts from an empty set.
            HashSet<String> keys = stickerAnimKeys == null ? new HashSet<>() : new HashSet<>(stickerAnimKeys);
            // add returns false for a clientSeq already present, so a sticker already recorded is
            // not reported again.
            if (!keys.add(m.getClientSeq())) return;
            // stickersAnimListener must be set, since it is called without a null check, unlike
            // gameMsgListener.
            stickersAnimListener.onStickerAnimKeysChanged(keys);
            if (gameMsgListener != null) gameMsgListener.onGameMsg(m.getClientSeq(), m);
        }
    }
}
