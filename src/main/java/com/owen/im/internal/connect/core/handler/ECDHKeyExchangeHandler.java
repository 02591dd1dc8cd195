/*
 * Runs a key exchange on each new connection before any other inbound handling. When the channel
 * becomes active it makes a local key pair and sends the encoded public key. The first inbound
 * ByteBuf is unwrapped as the peer's public key and combined with the local private key into a
 * shared secret. An AES key is derived from that secret and stored on the channel, and the channel
 * is flagged so later reads pass straight through; the client is then asked to send its auth
 * message. A missing key pair, an empty peer key, a non-ByteBuf message or a send exception closes
 * the channel and asks the client to reconnect.
 */
package com.owen.im.internal.connect.core.handler;

import com.owen.im.encrypt.ECDHKeyManager;
import com.owen.im.encrypt.KeyExchangeWrapper;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.logger.SDKLogger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundInvoker;
import io.netty.util.AttributeKey;

import java.security.KeyPair;

public class ECDHKeyExchangeHandler extends ChannelInboundHandlerAdapter {
    /**
     * Written by channelActive and read by channelRead for its private half, so activation must
     * come before the peer's key arrives.
     */
    public KeyPair keyPair;
    /**
     * Both keys are looked up by name, so other handlers on the same channel can read the stored
     * AES key and exchange flag through these static keys.
     */
    public static final AttributeKey<byte[]> aesKeyAttr = AttributeKey.valueOf("aes_key");
    public static final AttributeKey<Boolean> keyExchangedAttr = AttributeKey.valueOf("key_exchanged");

    public ImClient imClient;


    public ECDHKeyExchangeHandler(ImClient imClient) {
        this.imClient = imClient;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // 生成本地密钥对
        keyPair = ECDHKeyManager.generateKeyPair();
        if (keyPair != null) {
            sendPublicKey(ctx, keyPair.getPublic().getEncoded());
        } else {
            // 生成公私钥为空，直接关闭链接重新建立
            closeAndReconnect(ctx);
        }
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The attribute is null until the exchange succeeds, so null counts as not exchanged.
        Boolean hasExchangedKey = ctx.channel().attr(keyExchangedAttr).get();
        String message = "收到消息，类型: " + msg.getClass().getSimpleName() +
                ", 密钥交换状态: " + (hasExchangedKey != null && hasExchangedKey)
                + ", 连接: " + ctx.channel().id();
        //密钥交换过，不按照这里的逻辑处理，直接扔给下边的handler
        if (hasExchangedKey != null && hasExchangedKey) {
            super.channelRead(ctx, msg);
            return;
        }

        if (msg instanceof ByteBuf) {
            ByteBuf byteBuf = (ByteBuf) msg;
            byte[] remotePubKey = KeyExchangeWrapper.unwrapPublicKey(byteBuf);
            // An empty array means the peer key could not be unwrapped, which leads to close and
            // reconnect.
            if (remotePubKey.length > 0) {
                byte[] sharedSecret = ECDHKeyManager.computeSharedSecret(
                        keyPair.getPrivate(), remotePubKey
                );

                // 密钥派生
                byte[] aesKey = ECDHKeyManager.deriveAesKey(sharedSecret);

                // 存储密钥
                ctx.channel().attr(aesKeyAttr).set(aesKey);

                // 标记密钥交换完成
                ctx.channel().attr(keyExchangedAttr).set(true);
                // Auth is requested only after the key and flag are stored; the exchange buffer
                // ends here and is never passed on, so it is released.
                imClient.sendAuthMessage();
                releaseBuf(byteBuf);
            } else {
                // 密钥未完成交换，断开重连
                releaseBuf(byteBuf);
                closeAndReconnect(ctx);
            }
        } else {
            // 非byteBuf类型,直接断开重连
            closeAndReconnect(ctx);
        }
    }

    public final void sendPublicKey(ChannelHandlerContext ctx, byte[] key) {
        String sendMsg = "准备发送密钥交换请求，连接ID = " + ctx.channel().id();
        try {
            ByteBuf byteBuf = KeyExchangeWrapper.wrapPublicKey(key);
            ctx.writeAndFlush(byteBuf.retain());
            // Netty releases the reference it was handed once written; this one is released here.
            releaseBuf(byteBuf);
        } catch (Exception e) {
            String errorMsg = "发送密钥失败: " + e;
            closeAndReconnect(ctx);
        }
    }

    public final void closeAndReconnect(ChannelHandlerContext ctx) {
        ChannelOutboundInvoker channel = ctx.channel();
        if (null != channel) {
            // Both the channel and this context are closed before the client is told to reconnect.
            channel.close();
            ctx.close();
        }
        SDKLogger.d("加密传输有错误准备重连.......");
        imClient.reconnect(false);
    }

    /*
     * 释放buf
     * */
    public final void releaseBuf(ByteBuf byteBuf) {
        // The refCnt check keeps a buffer already at zero from being released again, which Netty
        // would reject with an exception.
        if (null != byteBuf && byteBuf.refCnt() > 0) {
            byteBuf.release();
        }
    }
}
