package com.owen.im.encrypt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.security.SecureRandom;

/**
 * The key-exchange packet, the same both ways: [u16 length, not counting itself][u16 noise length]
 * [X.509 public key][noise bytes], big-endian.
 */
public final class KeyExchangeWrapper {
    private static final int NOISE = 16;

    /** The packet carrying our public key and 16 random noise bytes. */
    public static ByteBuf wrapPublicKey(byte[] publicKey) {
        byte[] noise = new byte[NOISE];
        new SecureRandom().nextBytes(noise);
        ByteBuf buf = Unpooled.buffer(4 + publicKey.length + NOISE);
        // The length also counts the noise-length field. For example, a 91-byte key gives 2 + 91 +
        // 16 = 109.
        buf.writeShort(2 + publicKey.length + NOISE);
        buf.writeShort(NOISE);
        buf.writeBytes(publicKey);
        buf.writeBytes(noise);
        return buf;
    }

    /** The peer's public key read from its packet, or an empty array when the packet is not valid. */
    public static byte[] unwrapPublicKey(ByteBuf buf) {
        if (buf.readableBytes() < 4) {
            return new byte[0];
        }
        int length = buf.readUnsignedShort();
        // length must fit in what remains, and that still includes the 2-byte noise-length field.
        // A shorter packet gives an empty key.
        if (length < 2 || length > buf.readableBytes() + 2) {
            return new byte[0];
        }
        int noise = buf.readUnsignedShort();
        int keyLength = length - 2 - noise;
        // Noise as long as the body leaves no key. The noise bytes themselves are never read.
        if (keyLength <= 0) {
            return new byte[0];
        }
        byte[] key = new byte[keyLength];
        buf.readBytes(key);
        return key;
    }
}
