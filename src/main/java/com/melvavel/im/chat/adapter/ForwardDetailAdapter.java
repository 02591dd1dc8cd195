/*
 * A plain RecyclerView adapter. setMessages replaces the list and redraws it. Each bind sets the
 * sender's visibility, a one-line summary chosen by message type, the fade and a tap handler. Taps
 * go to the OnMsgActionCallback with the row position, the message type, a click type, whether
 * someone else sent the message, and a payload. A null callback, before it is set or after
 * release, makes taps do nothing.
 */
package com.melvavel.im.chat.adapter;

import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The messages of a merged-forward record, one row each (sender and content). A tap on a row
 * reports clickType 0 with the message type, or 6 with the url when a text holds a link. Past the
 * nesting limit (overLimit) nested records are shown faded.
 */
public class ForwardDetailAdapter extends RecyclerView.Adapter<ForwardDetailAdapter.Holder> {
    /**
     * The sender line is shown only when this is true.
     */
    private final boolean isGroup;
    /**
     * When true, nested chat-record messages (type 18) are drawn at half opacity.
     */
    private final boolean overLimit;
    private List<MessageModel> data = new ArrayList<>();
    private BaseMessageHolder.OnMsgActionCallback callback;

    public ForwardDetailAdapter(boolean isGroup, boolean overLimit) {
        this.isGroup = isGroup;
        this.overLimit = overLimit;
    }

    public void setOnMsgActionCallback(BaseMessageHolder.OnMsgActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is kept by reference, and every row is redrawn.
     */
    public void setMessages(List<MessageModel> messages) {
        data = messages;
        notifyDataSetChanged();
    }

    /**
     * Drops the callback, so later taps return early, and swaps in an empty list.
     */
    public void release() {
        callback = null;
        data = new ArrayList<>();
    }

    public List<MessageModel> getData() {
        return data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MessageModel model = data.get(position);
        holder.sender.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        holder.sender.setText(model.getSenderNickName());
        holder.content.setText(summary(model));
        // Alpha is set on every bind because views are recycled. A faded row could otherwise keep
        // its 0.5 when reused for another message.
        holder.itemView.setAlpha(overLimit && model.getMessageType() == 18 ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            if (callback == null) return;
            // The matcher is built for every message but used only for type 0. find locates the
            // first web address, and group returns its text.
            Matcher link = Patterns.WEB_URL.matcher(model.getContent());
            if (model.getMessageType() == 0 && link.find()) {
                // Uses the holder's current position rather than the bound one, so the position
                // stays right if rows shift. The fourth argument is true for messages not sent by
                // the current user.
                callback.onMsgClick(holder.getAdapterPosition(), model.getMessageType(), 6, !model.isMeSend(), link.group());
            } else {
                callback.onMsgClick(holder.getAdapterPosition(), model.getMessageType(), 0, !model.isMeSend(), model.getContent());
            }
        });
    }

    /**
     * Types 1, 2 and 4 get a fixed tag. Type 5 adds the file name from its MsgFileContent. Type 18
     * parses the content's UTF-8 bytes as a MergeForwardMessage to show its title. Any other type
     * shows the raw content.
     */
    private static String summary(MessageModel model) {
        switch (model.getMessageType()) {
            case 1:
                return "[Image]";
            case 2:
                return "[Video]";
            case 4:
                return "[Voice]";
            case 5:
                return "[File] " + ((MsgFileContent) model.getMessageTypeBaseModel()).getFileName();
            case 18:
                return "[Chat record] " + MergeForwardMessage.from(model.getContent().getBytes(StandardCharsets.UTF_8)).getTitle();
            default:
                return model.getContent();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the sender and content views, found once per inflated row.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView content;

        Holder(@NonNull View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.tv_sender);
            content = itemView.findViewById(R.id.tv_content);
        }
    }
}
