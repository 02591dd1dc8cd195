package com.melvavel.jimsdk.jetim.utils;

import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** The SDK's stored messages as the app's. */
public final class OIMMsgBeanConverterUtils {
    private OIMMsgBeanConverterUtils() {
    }

    public static MessageModel toMessageModel(MsgBean msgBean) {
        if (msgBean == null) return null;
        MessageModel model = new MessageModel(msgBean.getTargetId(), msgBean.getClientSeq(), msgBean.getMessageType(), msgBean.getContent());
        String from = msgBean.getFromUid();
        model.setSender(from, msgBean.getFromNickName() != null ? msgBean.getFromNickName() : from,
                from == null || from.equals(OIM.getInstance().getCore().getUserId()),
                msgBean.getSendTime() > 0 ? msgBean.getSendTime() : msgBean.getLocalSendTime());
        model.setsMsgId(msgBean.getsMsgId());
        model.setMsgStatus(msgBean.getSendStatus());
        model.setRead(msgBean.getReadStatus() == 1);
        model.setChatType(msgBean.getMessage_mode());
        return model;
    }

    public static List<MessageModel> toMessageModels(List<MsgBean> msgBeans) {
        List<MessageModel> models = new ArrayList<>();
        for (MsgBean msgBean : msgBeans) models.add(toMessageModel(msgBean));
        return models;
    }
}
