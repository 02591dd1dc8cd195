package com.melvavel.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;

/**
 * A row of a message list: time, selection box, avatar, sender name, the bubble with the content
 * of the row's kind, send status, read count and translation. Views a row's layout lacks are null.
 */
public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
    public final TextView tvTime;
    public final View llRow;
    public final View llBubbleRow;
    public final CheckBox cbSelect;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvLevel;
    public final FrameLayout flContent;
    public final View pbSending;
    public final View ivResend;
    public final TextView tvRead;
    public final TextView tvTranslate;
    public final View vHighlight;
    public String conversationId;
    public boolean groupChat;
    public OnMsgActionCallback actionCallback;
    public OnLongClickCallback longClickCallback;
    public OnMsgUnReadCounter unReadCounter;
    public OnItemSelectChangeListener selectChangeListener;

    public BaseMessageHolder(@NonNull View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_time);
        llRow = itemView.findViewById(R.id.ll_row);
        llBubbleRow = itemView.findViewById(R.id.ll_bubble_row);
        cbSelect = itemView.findViewById(R.id.cb_select);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        tvName = itemView.findViewById(R.id.tv_name);
        tvLevel = itemView.findViewById(R.id.tv_level);
        flContent = itemView.findViewById(R.id.fl_content);
        pbSending = itemView.findViewById(R.id.pb_sending);
        ivResend = itemView.findViewById(R.id.iv_resend);
        tvRead = itemView.findViewById(R.id.tv_read);
        tvTranslate = itemView.findViewById(R.id.tv_translate);
        vHighlight = itemView.findViewById(R.id.v_highlight);
    }

    /** The message row with the content layout inside its bubble. */
    protected static View row(ViewGroup parent, int contentLayout) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.item_chat_msg, parent, false);
        inflater.inflate(contentLayout, row.findViewById(R.id.fl_content), true);
        return row;
    }

    /** Shows the message's content in the bubble. */
    public abstract void bindContent(MessageHandlerUtils.Handler handler, MessageModel message);

    /** The text the copy action takes. */
    public String getContentText() {
        return "";
    }

    /** The selected part of the text, or all of it when nothing is selected. */
    public String getSelectedText() {
        return getContentText();
    }

    /** Ticks or unticks the row; the list may refuse the tick. */
    public void toggleSelect() {
        boolean check = !cbSelect.isChecked();
        if (selectChangeListener != null && selectChangeListener.onItemSelectChange(check, getBindingAdapterPosition())) {
            cbSelect.setChecked(check);
        }
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setOnMsgActionCallback(OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setOnLongClickCallback(OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    public void setOnMsgUnReadCounter(OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /** The overlay that flashes when the row is jumped to. */
    public View getHighlightView() {
        return vHighlight;
    }

    /**
     * Taps on a row. clickType 0: the bubble, innerViewId its message type (500 a quote); 4 the
     * sender's avatar; 6 a link (extData the url); 8 a failed translation; 9 the activity level.
     */
    public interface OnMsgActionCallback {
        void onMsgClick(int position, int innerViewId, int clickType, boolean isChecked, String extData);

        void onResendClick(MessageModel item);
    }

    public interface OnLongClickCallback {
        void onAvatarLongClick(View view, int position);

        void onBubbleLongClick(int adapterPosition, View targetView, int itemPosition, BaseMessageHolder holder);
    }

    public interface OnSendFriendApplyCallback {
        void onSendFriendApply();
    }

    public interface OnMsgUnReadCounter {
        void onMsgUnRead(MessageModel message);
    }

    public interface OnItemSelectChangeListener {
        boolean onItemSelectChange(boolean isCheck, int position);
    }
}
