/*
 * Handles the server's reply to the auth message. The reply's ack id is removed from the client's
 * pending-auth map, and replies with no matching entry are dropped. Code 10000 builds a ping,
 * resends everything in the ack queue, sends the ping, starts the heartbeat, clears the
 * reconnecting flag and reports status 1. Code 40035 reports error 401, and code 10005 records the
 * error and reconnects. Any other code records the error and reports error 3. Messages that are
 * not auth acks go on down the pipeline.
 */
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

public class LoginAuthRespHandler extends ChannelInboundHandlerAdapter {
    public ImClient imClient;

    public LoginAuthRespHandler(ImClient imClient) {
        this.imClient = imClient;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Relies on an earlier decoder producing IMMessage; any other object makes this cast throw
        // ClassCastException.
        IMMessage message = (IMMessage) msg;
        // Messages with no data type stop here and are not forwarded to later handlers.
        if (null == message || null == message.getDataType()) return;
        IMMessage.DataType dataType = message.getDataType();
        if (message != null && dataType == IMMessage.DataType.IMAuthMessageAck) {
            String ackMsgId = message.getAuthMessageAck().getAckMsgId();
            // Removing the entry means a second ack with the same id finds nothing and returns at
            // the null check below.
            IMAuthMessage sendAuthMsg = imClient.getPendingAuth().remove(ackMsgId);
            SDKLogger.i("收到服务端握手响应消息 time = " + System.currentTimeMillis() + " content authMessage = " + GsonFactory.getSingletonGson().toJson(sendAuthMsg));
            if (null == sendAuthMsg) return;
            IMAuthMessageACK respAuthMsg = message.getAuthMessageAck();
            long respStatus = respAuthMsg.getCode();
            if (respStatus == 10000) {
                //认证req返回后，获取心跳配置信息
                IMPingMessage pingMessage = imClient.buildPingMessage();
                // Returning here skips the resend, the heartbeat, the reconnecting-flag reset and
                // the status callback, so the connection stays authenticated but idle.
                if (null == pingMessage) {//心跳配置异常返回
                    return;
                }
                // Messages still waiting for an ack are resent only once auth has succeeded on the
                // new connection.
                imClient.getAckQueue().resendAll();

                IMMessage ping = IMMessage.newBuilder()
                        .setDataType(IMMessage.DataType.IMPingMessage)
                        .setPingMessage(pingMessage)
                        .build();

                // The 30000 ms figure is used only for this log when no config is present; the
                // heartbeat itself is started below.
                SDKLogger.i("auth 认证通过，发送心跳消息，当前心跳间隔为：" + (null == imClient.getConfig() ? 30 * 1000 : imClient.getConfig().getHeartbeatMs()) + "ms\n");

                //发送心跳消息
                imClient.sendMessage(ping, true);
                imClient.startHeartbeat();
                imClient.setReconnecting(false);

                //握手成功，通知回调
                if (null != imClient.getConnectCallback()) {
                    imClient.getConnectCallback().onStatusChanged(1);
                }
            } else if (respStatus == 40035) {
                SDKLogger.e("auth认证失败，token失效，准备刷新token");
                //token失效，回调给应用层
                if (null != imClient.getConnectCallback()) {
                    imClient.getConnectCallback().onError(401, "");
                }
            } else if (respStatus == 10005) {
                SDKLogger.e(String.format("收到服务端错误信息，错误码：%s, 失败原因：%s，准备重连", respAuthMsg.getCode(), respAuthMsg.getMessage()));
                //上报服务端错误码
                RecordHelper.getInstance().recordError("LoginAuthRespHandler", String.format("收到服务端错误信息，错误码：%s, 失败原因：%s", respAuthMsg.getCode(), respAuthMsg.getMessage()) + ", 当前连接: " + (imClient != null ? imClient.getConnectionInfo() : "null"));
                //直接重连
                imClient.reconnect(false);
            } else {
                //握手失败
                SDKLogger.e(String.format("LoginAuthRespHandler，channelRead，收到服务端auth回执失败，status：%s，错误码：%s, 失败原因：%s，准备关闭连接", respStatus, respAuthMsg.getCode(), respAuthMsg.getMessage()));
                //上报服务端错误码
                RecordHelper.getInstance().recordError("LoginAuthRespHandler", String.format("收到服务端错误信息，错误码：%s, 失败原因：%s", respAuthMsg.getCode(), respAuthMsg.getMessage()) + ", 当前连接: " + (imClient != null ? imClient.getConnectionInfo() : "null"));
                if (null != imClient.getConnectCallback()) {
                    String errorMessage = "";
                    // Only code 90018 carries text to the callback, as "code:message", for example
                    // "90018:" followed by the server message; every other code passes an empty
                    // string.
                    if (respStatus == 90018) {
                        errorMessage = respStatus + ":" + respAuthMsg.getMessage();
                    }
                    imClient.getConnectCallback().onError(3, errorMessage);
                }
            }
        } else {
            // Non-auth messages continue to the next inbound handler.
            ctx.fireChannelRead(msg);
        }
    }

}
