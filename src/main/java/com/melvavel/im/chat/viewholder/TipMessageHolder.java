/*
 * Shows a one-line notice in its own tip layout rather than the bubble row, so base views missing
 * from that layout stay null.
 */
package com.melvavel.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.internal.connect.db.model.MsgBean;

/** A centred notice: a recalled message ("X recalled a message") or a system message. */
public class TipMessageHolder extends BaseMessageHolder {
    public final TextView tvTip;

    public TipMessageHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_tip, parent, false));
        tvTip = itemView.findViewById(R.id.tv_tip);
    }

    @Override
    public void bindContent(MessageHandlerUtils.Handler handler, MessageModel message) {
        int type = message.getMessageType();
        // Type 8 and TYPE_WITHDRAWN both give the recalled text with the handler's sender name.
        // Every other type falls back to its summary with no sender.
        tvTip.setText(type == 8 || type == MsgBean.TYPE_WITHDRAWN
                ? itemView.getContext().getString(R.string.chat_list_recalled, handler.senderName(message))
                : MessageExtUtils.getSummary(null, type, message.getContent()));
    }
}
