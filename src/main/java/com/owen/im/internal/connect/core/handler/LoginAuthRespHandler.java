package com.owen.im.internal.connect.core.handler;

import com.hjq.gson.factory.GsonFactory;
import com.logan.RecordHelper;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.IMAuthMessage;
import com.owen.im.proto.message.IMAuthMessageACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMPingMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Handles the server's reply to the auth request; any other message type is passed down the
 * pipeline unchanged.
 */
public class LoginAuthRespHandler extends ChannelInboundHandlerAdapter {
    public ImClient imClient;

    public LoginAuthRespHandler(ImClient imClient) {
        this.imClient = imClient;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        IMMessage message = (IMMessage) msg;
        // Messages with no type are dropped here and not forwarded.
        if (null == message || null == message.getDataType()) return;
        IMMessage.DataType dataType = message.getDataType();
        if (message != null && dataType == IMMessage.DataType.IMAuthMessageAck) {
            String ackMsgId = message.getAuthMessageAck().getAckMsgId();
            IMAuthMessage sendAuthMsg = imClient.a().b(ackMsgId);
            SDKLogger.i("收到服务端握手响应消息 time = " + System.currentTimeMillis() + " content authMessage = " + GsonFactory.getSingletonGson().toJson(sendAuthMsg));
            // An ack with no matching pending auth message is ignored, so a stale or duplicate ack
            // does nothing.
            if (null == sendAuthMsg) return;
            IMAuthMessageACK respAuthMsg = message.getAuthMessageAck();
            long respStatus = respAuthMsg.getCode();
            // 10000 is success: start the heartbeat, then report state 1 to the callback.
            if (respStatus == 10000) {
                //认证req返回后，获取心跳配置信息
                IMPingMessage pingMessage = imClient.k();
                // Without heartbeat settings the success path stops here and the callback is never
                // told.
                if (null == pingMessage) {//心跳配置异常返回
                    return;
                }
                imClient.p().c();

                IMMessage ping = IMMessage.newBuilder()
                        .setDataType(IMMessage.DataType.IMPingMessage)
                        .setPingMessage(pingMessage)
                        .build();

                // The logged interval falls back to 30 * 1000 = 30000 ms when there is no config.
                SDKLogger.i("auth 认证通过，发送心跳消息，当前心跳间隔为：" + (null == imClient.getConfig() ? 30 * 1000 : imClient.getConfig().b()) + "ms\n");

                //发送心跳消息
                imClient.w(ping, true);
                imClient.c();
                imClient.u(false);

                //握手成功，通知回调
                if (null != imClient.f()) {
                    imClient.f().b(1);
                }
            } else if (respStatus == 40035) {
                SDKLogger.e("auth认证失败，token失效，准备刷新token");
                //token失效，回调给应用层
                if (null != imClient.f()) {
                    imClient.f().a(401, "");
                }
            } else if (respStatus == 10005) {
                SDKLogger.e(String.format("收到服务端错误信息，错误码：%s, 失败原因：%s，准备重连", respAuthMsg.getCode(), respAuthMsg.getMessage()));
                //上报服务端错误码
                RecordHelper.getInstance().recordError("LoginAuthRespHandler", String.format("收到服务端错误信息，错误码：%s, 失败原因：%s", respAuthMsg.getCode(), respAuthMsg.getMessage()) + ", 当前连接: " + (imClient != null ? imClient.h() : "null"));
                //直接重连
                imClient.t(false);
            } else {
                //握手失败
                SDKLogger.e(String.format("LoginAuthRespHandler，channelRead，收到服务端auth回执失败，status：%s，错误码：%s, 失败原因：%s，准备关闭连接", respStatus, respAuthMsg.getCode(), respAuthMsg.getMessage()));
                //上报服务端错误码
                RecordHelper.getInstance().recordError("LoginAuthRespHandler", String.format("收到服务端错误信息，错误码：%s, 失败原因：%s", respAuthMsg.getCode(), respAuthMsg.getMessage()) + ", 当前连接: " + (imClient != null ? imClient.h() : "null"));
                if (null != imClient.f()) {
                    String msg1 = "";
                    // Only 90018 passes the server's message on to the callback; every other
                    // failure code sends an empty string.
                    if (respStatus == 90018) {
                        msg1 = respStatus + ":" + respAuthMsg.getMessage();
                    }
                    imClient.f().a(3, msg1);
                }
            }
        } else {
            ctx.fireChannelRead(msg);
        }
    }

}
