package com.melvavel.jimsdk.jetim.utils;

import com.melvavel.jimsdk.jetim.model.conversation.ConversationInfoEx;
import com.owen.im.internal.connect.db.model.ConversationEntity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's conversations as the app's. */
public final class OIMSdkConversationUtils {
    private OIMSdkConversationUtils() {
    }

    /** The SDK keeps no do-not-disturb setting, so every conversation has it off. */
    public static List<ConversationInfoEx> toConversationInfoExList(List<ConversationEntity> conversations) {
        List<ConversationInfoEx> list = new ArrayList<>();
        for (ConversationEntity c : conversations) {
            // The peer uid becomes the target and the last message time becomes the dialog time.
            // Order stays the SDK's; nothing is sorted or dropped.
            list.add(new ConversationInfoEx(new ConversationInfoEx.ConversationInfo(
                    new ConversationInfoEx.Target(c.getPeerUid()), c.getLastMsgTime(), 0), c.getDialogType()));
        }
        return list;
    }
}
