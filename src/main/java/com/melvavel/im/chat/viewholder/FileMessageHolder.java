/*
 * Binds a card row according to the message type. Type 5 reads a file content's name and size.
 * TYPE_MERGE_FORWARD parses the content as a merged record and lists its first lines. Any other
 * type shows its summary as the title.
 */
package com.melvavel.im.chat.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** A card: a file (name and size), a merged chat record (title and its first lines), or another card message. */
public class FileMessageHolder extends BaseMessageHolder {
    public final TextView tvCardTitle;
    public final TextView tvCardDesc;

    public FileMessageHolder(ViewGroup parent) {
        super(row(parent, R.layout.msg_content_file));
        tvCardTitle = itemView.findViewById(R.id.tv_card_title);
        tvCardDesc = itemView.findViewById(R.id.tv_card_desc);
    }

    @Override
    public void bindContent(MessageHandlerUtils.Handler handler, MessageModel message) {
        if (message.getMessageType() == 5) {
            MsgFileContent file = (MsgFileContent) message.getMessageTypeBaseModel();
            tvCardTitle.setText(file.getFileName());
            // The size in bytes is scaled to a fitting unit with one decimal place.
            tvCardDesc.setText(ConvertUtils.byte2FitMemorySize(file.getSize(), 1));
        } else if (message.getMessageType() == MsgBean.TYPE_MERGE_FORWARD) {
            // The record is parsed again from the content string's UTF-8 bytes on every bind.
            MergeForwardMessage record = MergeForwardMessage.from(message.getContent().getBytes(StandardCharsets.UTF_8));
            tvCardTitle.setText(record.getTitle());
            StringBuilder lines = new StringBuilder();
            List<MsgBean> beans = record.getMsgBeans();
            // At most three summary lines are joined by newlines: five records give three lines,
            // and one record gives a single line with no newline.
            for (int i = 0; i < Math.min(3, beans.size()); i++) {
                MsgBean bean = beans.get(i);
                if (i > 0) lines.append('\n');
                lines.append(MessageExtUtils.getSummary(bean.getFromNickName(), bean.getMessageType(), bean.getContent()));
            }
            tvCardDesc.setText(lines);
        } else {
            tvCardTitle.setText(MessageExtUtils.getSummary(null, message.getMessageType(), message.getContent()));
            // Cleared so that a reused holder doesn't keep the previous row's description.
            tvCardDesc.setText("");
        }
    }
}
