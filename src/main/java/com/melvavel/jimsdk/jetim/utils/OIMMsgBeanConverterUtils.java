/*
 * Converts between the SDK's MsgBean and the app's MessageModel, one message or one list at a
 * time. The two directions mirror each other: a failed send is -1 on the SDK side and 3 on the app
 * side, and the translation status travels inside the SDK's status string as JSON.
 */
package com.melvavel.jimsdk.jetim.utils;

import com.google.gson.JsonParser;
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
        // The nickname falls back to the uid. A null sender, or one equal to the logged-in user,
        // counts as sent by me. The server's send time is used when it is positive, otherwise the
        // local send time.
        model.setSender(from, msgBean.getFromNickName() != null ? msgBean.getFromNickName() : from,
                from == null || from.equals(OIM.getInstance().getCore().getUserId()),
                msgBean.getSendTime() > 0 ? msgBean.getSendTime() : msgBean.getLocalSendTime());
        model.setsMsgId(msgBean.getsMsgId());
        // The SDK stores a failed send as -1; the app shows it as 3.
        model.setMsgStatus(msgBean.getSendStatus() == -1 ? 3 : msgBean.getSendStatus());
        model.setRead(msgBean.getReadStatus() == 1);
        model.setChatType(msgBean.getMessage_mode());
        // For message mode 1 the target id stands as the sender's uid; for any other mode the
        // bean's fromUid does.
        model.setFromUid(msgBean.getMessage_mode() == 1 ? msgBean.getTargetId() : from);
        // The translation status rides in the SDK's status JSON.
        if (msgBean.getMsgStatus() != null && msgBean.getMsgStatus().startsWith("{")) {
            // Only a status string starting with '{' is parsed, and that object must carry
            // translateStatus as a number.
            model.setTranslateStatus(JsonParser.parseString(msgBean.getMsgStatus()).getAsJsonObject().get("translateStatus").getAsInt());
        }
        return model;
    }

    public static List<MessageModel> toMessageModels(List<MsgBean> msgBeans) {
        List<MessageModel> models = new ArrayList<>();
        // A null bean gives a null element, so the result keeps the input's size and order.
        for (MsgBean msgBean : msgBeans) models.add(toMessageModel(msgBean));
        return models;
    }

    /** The app's message as the SDK stores and sends it. */
    public static MsgBean toMsgBean(MessageModel model) {
        // The bean is built with obtainReceived whichever way the message went. The status string
        // written below always holds translateStatus, for example {"translateStatus":2}, which
        // lets toMessageModel read it back.
        MsgBean msgBean = MsgBean.obtainReceived(model.getChatId(), model.getClientSeq(), model.getsMsgId(), model.getSenderId(),
                model.getChatType(), model.getMessageType(), model.toContentJson(), model.getMsgTime());
        msgBean.setFromNickName(model.getSenderNickName());
        msgBean.setSendStatus(model.getMsgStatus() == 3 ? -1 : model.getMsgStatus());
        msgBean.setReadStatus(model.isRead() ? 1 : 0);
        msgBean.setMsgStatus("{\"translateStatus\":" + model.getTranslateStatus() + "}");
        return msgBean;
    }

    public static List<MsgBean> toMsgBeanList(List<MessageModel> models) {
        List<MsgBean> msgBeans = new ArrayList<>();
        for (MessageModel model : models) msgBeans.add(toMsgBean(model));
        return msgBeans;
    }
}
