/*
 * Gives DiffUtil two message snapshots to compare. Row identity is the client sequence, so a
 * message keeps its row when its server id arrives. Content equality compares status, translation
 * status, read flag, server id and the message content object.
 */
package com.melvavel.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.melvavel.jimsdk.jetim.model.MessageModel;

import java.util.List;
import java.util.Objects;

/** Rows are the same message when their client sequences match, unchanged when their state and content match too. */
public class ChatListDiffCallBack extends DiffUtil.Callback {
    private final List<MessageModel> oldList;
    private final List<MessageModel> newList;

    public ChatListDiffCallBack(List<MessageModel> oldList, List<MessageModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals treats two null sequences as equal, so two messages without a client
        // sequence count as the same item.
        return Objects.equals(oldList.get(oldItemPosition).getClientSeq(), newList.get(newItemPosition).getClientSeq());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MessageModel oldItem = oldList.get(oldItemPosition);
        MessageModel newItem = newList.get(newItemPosition);
        // If any of these fields differs (for example, read flipping to true), DiffUtil reports a
        // change for the row rather than a removal and an insertion.
        return oldItem.getMsgStatus() == newItem.getMsgStatus() && oldItem.getTranslateStatus() == newItem.getTranslateStatus()
                && oldItem.isRead() == newItem.isRead() && Objects.equals(oldItem.getsMsgId(), newItem.getsMsgId())
                && Objects.equals(oldItem.getMessageTypeBaseModel(), newItem.getMessageTypeBaseModel());
    }
}
