/*
 * Encrypts each outbound IMMessage and decrypts each inbound frame for the IM connection, between
 * the length-field framing and the login and read handlers of ImClient's pipeline. Both directions
 * build a new AES-GCM cipher from the key stored on the channel, so the codec keeps no state of
 * its own and needs the key exchange to have stored that key first.
 */
package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.core.handler.ECDHKeyExchangeHandler;
import com.owen.im.proto.message.IMMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageCodec;

import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One frame after the key exchange: a 12-byte random IV, then the AES-256-GCM ciphertext (with its
 * 16-byte tag) of the IMMessage bytes, under the key in the channel's "aes_key" attribute.
 */
public class ImFrameCodec extends MessageToMessageCodec<ByteBuf, IMMessage> {
    /**
     * Shared by every channel; a new random IV for each frame keeps the IV from repeating under
     * one key, as GCM requires.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void encode(ChannelHandlerContext ctx, IMMessage msg, List<Object> out) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        // The sealed bytes are the plaintext plus the 16-byte tag: a 100-byte message becomes 116,
        // so the frame is 128 bytes before its length prefix.
        byte[] sealed = cipher(ctx, Cipher.ENCRYPT_MODE, iv).doFinal(msg.toByteArray());
        // LengthFieldPrepender later puts the 4-byte length in front of this buffer.
        out.add(Unpooled.wrappedBuffer(iv, sealed));
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        // The frame decoder has already stripped the 4-byte length, so the frame starts with the
        // IV.
        byte[] frame = ByteBufUtil.getBytes(msg);
        byte[] iv = java.util.Arrays.copyOf(frame, 12);
        // A frame that was altered or sealed under another key fails the tag check, and doFinal
        // throws, so no message is passed on.
        byte[] plain = cipher(ctx, Cipher.DECRYPT_MODE, iv).doFinal(frame, 12, frame.length - 12);
        out.add(IMMessage.parseFrom(plain));
    }

    private static Cipher cipher(ChannelHandlerContext ctx, int mode, byte[] iv) throws Exception {
        byte[] key = ctx.channel().attr(ECDHKeyExchangeHandler.aesKeyAttr).get();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
