/*
 * Last stage of inbound handling. It dispatches decoded IMMessages by data type and turns
 * connection loss or errors into a reconnect. Response messages go to the client's response
 * handler and stop there. Chat acks and read receipts remove the matching sent message from the
 * ack queue and notify the ack notifier, and incoming single and group chat messages get a to-ack
 * sent back. Every message that reaches the end, which is all but responses and untyped ones, is
 * then dispatched to the client's observer. Both channelInactive and exceptionCaught close the
 * channel and ask the client to reconnect.
 */
package com.owen.im.internal.connect.core.handler;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.hjq.gson.factory.GsonFactory;
import com.dradario.network.util.DeviceIdUtil;
import com.logan.RecordHelper;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMChatMessageToACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;
import com.owen.im.proto.message.MsgHaveReadMessage;
import com.owen.im.proto.message.ResponseMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundInvoker;

import java.util.UUID;

public class TCPReadHandler extends ChannelInboundHandlerAdapter {
    public ImClient imClient;
    /**
     * Prefix used only for the test-only custom log lines below.
     */
    public final String tag = "『TCPReadHandler』";

    public TCPReadHandler(ImClient imClient) {
        this.imClient = imClient;
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The event is passed on to later handlers first, then the channel is closed and a
        // reconnect is requested.
        super.channelInactive(ctx);
        SDKLogger.e("TCPReadHandler channelInactive()  当前channel已失效准备关闭当前channel并重连");

        RecordHelper.getInstance().recordError("TCPReadHandler", "channelInactive, 当前channel已失效准备关闭当前channel, 当前连接: " + (imClient == null ? "null" : imClient.getConnectionInfo()));
        ChannelOutboundInvoker channel = ctx.channel();
        if (null != channel) {
            channel.close();
            ctx.close();
        }
        SDKLogger.d("当前channel已失效准备重连.........");
        //直接重连
        imClient.reconnect(false);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        IMMessage message = (IMMessage) msg;
        SDKLogger.d(String.format("收到消息，消息内容：%s", message));
        // Untyped or null messages are logged and dropped without reaching the observer.
        if (null == message || null == message.getDataType()) {
            SDKLogger.logCustomOnlyTest(tag,
                    "IMMessage: " + (message == null ? "null" : "message.getDataType() == null"));
            return;
        }
        SDKLogger.logCustomOnlyTest(tag, GsonFactory.getSingletonGson().toJson(message));
        IMMessage.DataType dataType = message.getDataType();
        // Responses return early, so they are never dispatched to the observer.
        if (dataType == IMMessage.DataType.ResponseMessage) {
            ResponseMessage responseMessage = message.getResponseMessage();
            if (null != responseMessage) {
                imClient.onResponse(responseMessage);
            }
            return;
        }
        if (dataType == IMMessage.DataType.IMChatMessageACK) {
            //收到ACK
            IMChatMessageACK chatACK = message.getChatMessageAck();
            String subCMsgId = chatACK.getAckMsgId();

            // When nothing is pending under this id, for example after a duplicate ack, notifyAck
            // does nothing.
            IMMessage sendMessage = imClient.getAckQueue().remove(subCMsgId);

            notifyAck(sendMessage, chatACK);
        }
        // These checks are separate ifs, but a message has one data type, so at most one of them
        // runs before the observer dispatch.
        if (dataType == IMMessage.DataType.IMServerMessage) {
            IMServerMessage serverMessage = message.getServerMessage();
            if (null != serverMessage) {
                if (serverMessage.getSMsgType() == IMServerMessage.ServerMsgType.MsgHaveReadMessage) {
                    MsgHaveReadMessage msgHaveReadMessage = serverMessage.getMsgHaveReadMessage();
                    // A read receipt also counts as an ack. The client message id is used as both
                    // ack id and message id, and the send time falls back to 0 when no queued
                    // message is found.
                    IMMessage sendMessage = imClient.getAckQueue().remove(msgHaveReadMessage.getCMsgId());
                    notifyAck(sendMessage, buildChatAck(msgHaveReadMessage.getCMsgId(), msgHaveReadMessage.getMsgId(), sendMessage == null ? 0 : sendMessage.getChatMessage().getSendTime()));
                }
            }
        }
        if (dataType == IMMessage.DataType.IMChatMessage) {
            //返回 ack
            IMChatMessage chatMessage = message.getChatMessage();
            ChatType chatType = chatMessage.getCType();
            // Other chat types get no to-ack but are still dispatched to the observer.
            if (chatType == ChatType.SingleChat || chatType == ChatType.GroupChat) {
                IMMessage ackMessage = buildChatToAck(chatMessage);
                SDKLogger.d("收到消息后回复的ack：" + ackMessage);
                imClient.sendMessage(ackMessage, true);
            }
        }
        //通知观察者
        imClient.getObserver().dispatch(message);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The exception is passed on before the channel is closed and the reconnect is requested.
        super.exceptionCaught(ctx, cause);

        SDKLogger.e("当前连接异常，TCPReadHandler exceptionCaught() 异常原因:" + cause.toString() + "\n准备重连");

        RecordHelper.getInstance().recordError("TCPReadHandler", "exceptionCaught, 异常原因: " + cause + ", 准备重连, 当前连接: " + (imClient == null ? "null" : imClient.getConnectionInfo()));
        ChannelOutboundInvoker channel = ctx.channel();
        if (null != channel) {
            channel.close();
            ctx.close();
        }
        SDKLogger.e("当前长连接异常，准备重连。。。。。。。。。。。。。。。。。。。。。");
        //直接重连
        imClient.reconnect(false);
    }

    /**
     * 通知观察者，消息发送成功
     */
    public final void notifyAck(IMMessage sentMessage, IMChatMessageACK chatACK) {
        // Returns silently if there is no sent message, client or notifier.
        if (null != sentMessage && null != imClient && null != imClient.getAckNotifier()) {
            imClient.getAckNotifier().notifyAck(sentMessage, chatACK);
        }
    }

    /**
     * 直接走ack，不走包体里的Ack
     */
    public final IMChatMessageACK buildChatAck(String cMsgId, String sMsgId, long sendTime) {
        // Both ackMsgId and msgId are set to the client message id, which matches how the queue
        // entry is keyed.
        return IMChatMessageACK.newBuilder()
                .setAckMsgId(cMsgId)
                .setMsgId(cMsgId)
                .setSMsgId(sMsgId)
                .setSendTime(sendTime)
                .build();
    }

    public final IMMessage buildChatToAck(IMChatMessage chatMessage) {
        String to = chatMessage.getTo();
        // Falls back to toUid when to is empty or at most 6 characters; for example, "abc123"
        // (length 6) is replaced while "abc1234" is kept.
        if (TextUtils.isEmpty(to) || to.length() <= 6) {
            to = chatMessage.getToUid();
        }
        // From and to are swapped so the ack goes back to the original sender, and the type is
        // always SingleChat, even for group messages.
        IMChatMessageToACK chatToACK = IMChatMessageToACK.newBuilder()
                .setMsgId(generateMsgId())
                .setAckMsgId(chatMessage.getMsgId())
                .setSMsgId(chatMessage.getSMsgId())
                .setFrom(to)
                .setTo(chatMessage.getFrom())
                .setCType(ChatType.SingleChat)
                .setToSource(getDeviceSource())
                .build();

        return IMMessage.newBuilder()
                .setDataType(IMMessage.DataType.IMChatMessageToACK)
                .setChatMessageToACK(chatToACK)
                .build();
    }

    public final String generateMsgId() {
        // A UUID's 36 characters minus its 4 dashes leave a 32-character lowercase hex id.
        return UUID.randomUUID().toString().toLowerCase().replace("-", "");
    }

    public final String getDeviceSource() {
        String token = imClient.getLoginInfo().getToken();
        // For example, token "t1" gives "ANDROID_t1"; an empty token uses the device id instead.
        return "ANDROID_" + (TextUtils.isEmpty(token) ? DeviceIdUtil.getDeviceId(Utils.getApp()) : token);
    }
}
