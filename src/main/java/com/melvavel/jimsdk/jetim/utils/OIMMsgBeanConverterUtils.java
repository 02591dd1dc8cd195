package com.melvavel.jimsdk.jetim.utils;

import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.internal.connect.db.model.MsgBean;

/** The SDK's stored messages as the app's. */
public final class OIMMsgBeanConverterUtils {
    private OIMMsgBeanConverterUtils() {
    }

    public static MessageModel toMessageModel(MsgBean msgBean) {
        return new MessageModel(msgBean.getTargetId(), msgBean.getClientSeq(), msgBean.getMessageType(), msgBean.getContent());
    }
}
