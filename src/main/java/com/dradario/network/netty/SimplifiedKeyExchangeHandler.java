/*
 * Runs a client-side ECDH key agreement on the P-256 curve as soon as a Netty channel becomes
 * active, and reports the outcome through a latch, a completion flag and an error reference
 * supplied by its creator. On activation it schedules a timeout, generates a key pair and writes a
 * request carrying the encoded public key and a random nonce. channelRead then parses the server's
 * reply, rebuilds the server's public key and derives sharedSecret. Success sets
 * keyExchangeCompleted and counts the latch down. Send failures, the timeout, an early close and
 * caught exceptions store a Throwable in errorRef and count it down too. Every inbound message is
 * still forwarded to the next handler.
 */
package com.dradario.network.netty;

import android.os.Build;

import com.logan.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.KeyAgreement;

/**
 * 简化的密钥交换处理器
 * 使用ECDH算法进行安全的密钥交换
 */
public class SimplifiedKeyExchangeHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = "NetWork->SimplifiedKeyExchangeHandler";
    private static final String CURVE_NAME = "secp256r1";
    private static final String ALGORITHM = "ECDH";
    private static final String ALGORITHM_EC = "EC";
    private static final String PROVIDER = "BC";

    // 初始化安全提供者 (Android版本>=8时不添加)
    static {
        // Below Android 8.0, any provider registered as BC is replaced by a fresh BouncyCastle
        // instance, because the helpers below request BC by name on those versions. If removal or
        // addition throws, one more add is tried only when no security manager is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Security.removeProvider(PROVIDER);
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            } catch (Exception e) {
                if (System.getSecurityManager() == null) {
                    Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
                }
            }
        }
    }

    /**
     * Counted down on success, timeout, early close, send or start failure, and on any caught
     * exception.
     */
    private final CountDownLatch keyExchangeLatch;
    private final long timeoutMs;
    /**
     * Flipped to true only by notifyKeyExchangeCompleted. The timeout, close and read paths check
     * it to decide whether the exchange is still pending.
     */
    private final AtomicBoolean keyExchangeCompleted;
    private final AtomicReference<Throwable> errorRef;
    /**
     * Guards startKeyExchange so that a repeated activation does not create a second key pair.
     */
    private volatile boolean keyExchangeStarted = false;

    // 密钥交换状态
    private volatile KeyPair clientKeyPair;
    /**
     * Raw ECDH output set by performSimplifiedKeyExchange. It stays null until a reply has been
     * processed successfully.
     */
    private volatile byte[] sharedSecret;

    public SimplifiedKeyExchangeHandler(CountDownLatch keyExchangeLatch,
                                     AtomicBoolean keyExchangeCompleted,
                                     AtomicReference<Throwable> errorRef,
                                     long timeoutMs) {
        this.keyExchangeLatch = keyExchangeLatch;
        this.keyExchangeCompleted = keyExchangeCompleted;
        this.errorRef = errorRef;
        this.timeoutMs = timeoutMs;
    }

    /**
     * 向pipeline添加此handler
     */
    public static void addToPipeline(ChannelPipeline pipeline,
                                  CountDownLatch keyExchangeLatch,
                                  AtomicBoolean keyExchangeCompleted,
                                  AtomicReference<Throwable> errorRef,
                                  long timeoutMs) {
        pipeline.addLast("simplified-key-exchange-handler", new SimplifiedKeyExchangeHandler(keyExchangeLatch, keyExchangeCompleted, errorRef, timeoutMs));
    }

    /**
     * ECDH密钥交换计算共享密钥
     * @param privateKey 客户端私钥
     * @param publicKey 服务器公钥
     * @return 共享密钥字节数组
     */
    private byte[] computeSharedSecret(PrivateKey privateKey, PublicKey publicKey) {
        try {
            Logger.debug(TAG, "开始计算ECDH共享密钥...");

            // 根据Android版本选择合适的provider
            KeyAgreement keyAgreement;
            // On Android 8.0 and later the default providers are used; earlier versions request
            // the BC provider registered in the static block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用系统内置的provider
                keyAgreement = KeyAgreement.getInstance(ALGORITHM);
                Logger.debug(TAG, "使用系统默认提供者计算共享密钥");
            } else {
                // 老版本Android使用BouncyCastle
                keyAgreement = KeyAgreement.getInstance(ALGORITHM, PROVIDER);
                Logger.debug(TAG, "使用BouncyCastle提供者计算共享密钥");
            }

            keyAgreement.init(privateKey);
            // One doPhase with lastPhase true completes the two-party agreement: the client
            // private key combined with the server public key yields the shared secret.
            keyAgreement.doPhase(publicKey, true);

            byte[] sharedSecretBytes = keyAgreement.generateSecret();
            Logger.debug(TAG, "共享密钥计算成功，长度: " + sharedSecretBytes.length);
            return sharedSecretBytes;
        } catch (Exception e) {
            // Failures are logged and turned into null, which performSimplifiedKeyExchange treats
            // as a failed exchange.
            Logger.error(TAG, "共享密钥计算失败: " + e.getMessage());
            e.printStackTrace();
            // 不抛出异常，让流程继续
            return null;
        }
    }

    /**
     * 创建密钥交换请求包
     * 格式：[2字节包长度][2字节nonce长度(16)][公钥字节][16字节随机nonce]
     */
    private ByteBuf createKeyExchangeRequest(ChannelHandlerContext ctx, byte[] publicKey) {
        int publicKeyLength = publicKey.length;
        // Example with a 91-byte encoded key: the buffer holds 2 + 2 + 91 + 16 = 111 bytes, and
        // the leading length field is 109, the count of bytes that follow it.
        ByteBuf buf = ctx.alloc().buffer(2 + 2 + publicKeyLength + 16); // 2字节长度 + 2字节nonce长度 + 公钥 + 16字节nonce

        // 写入包长度（不包括这2字节）
        buf.writeShort(2 + publicKeyLength + 16);

        // 写入nonce长度
        buf.writeShort(16);

        // 写入公钥字节数组
        buf.writeBytes(publicKey);

        // 写入16字节随机数据
        byte[] nonce = new byte[16];
        // The nonce follows the key, and the key has no length field of its own. A reader derives
        // the key length as packet length minus 2 minus nonce length, as handleKeyExchangeResponse
        // does.
        new SecureRandom().nextBytes(nonce);
        buf.writeBytes(nonce);

        return buf;
    }

    /**
     * 生成ECDH密钥对
     */
    private KeyPair generateKeyPair() {
        try {
            Logger.debug(TAG, "开始生成ECDH密钥对...");

            // 根据Android版本选择合适的provider
            KeyPairGenerator keyGen;
            // Below Android 8.0 the generator is requested from BC under the name ECDH rather than
            // EC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用系统内置的provider
                keyGen = KeyPairGenerator.getInstance(ALGORITHM_EC);
                Logger.debug(TAG, "使用系统默认提供者生成密钥对");
            } else {
                // 老版本Android使用BouncyCastle
                keyGen = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER);
                Logger.debug(TAG, "使用BouncyCastle提供者生成密钥对");
            }

            ECGenParameterSpec spec = new ECGenParameterSpec(CURVE_NAME);
            // secp256r1 fixes the curve, and the server's key must use the same curve for the
            // agreement step to succeed.
            keyGen.initialize(spec, new SecureRandom());

            KeyPair keyPair = keyGen.generateKeyPair();
            byte[] publicKeyBytes = keyPair.getPublic().getEncoded();

            Logger.debug(TAG, "ECDH密钥对生成成功");
            Logger.debug(TAG, "客户端公钥长度: " + publicKeyBytes.length);

            return keyPair;
        } catch (Exception e) {
            Logger.error(TAG, "ECDH密钥对生成失败: " + e.getMessage());
            e.printStackTrace();
            // Unlike the other helpers, this one throws, so the catch in startKeyExchange records
            // the error and releases the latch.
            throw new RuntimeException("Failed to generate ECDH key pair, " + e, e);
        }
    }

    /**
     * 处理密钥交换响应
     * @param ctx 通道上下文
     * @param buf 响应数据
     * @return 是否处理成功
     */
    private boolean handleKeyExchangeResponse(ChannelHandlerContext ctx, ByteBuf buf) {
        try {
            Logger.debug(TAG, "开始处理密钥交换响应");

            // 检查长度是否足够
            if (buf.readableBytes() < 2 + 2) { // 包长度(2字节) + 噪音长度(2字节)
                Logger.debug(TAG, "响应数据长度不足");
                return false;
            }

            // 读取包长度
            int packetLength = buf.readUnsignedShort();
            // packetLength counts the bytes after the length field, so a value below 2 cannot even
            // hold the noise-length field.
            if (packetLength < 2 || packetLength > buf.readableBytes() + 2) {
                Logger.debug(TAG, "响应长度无效: " + packetLength);
                return false;
            }

            // 读取噪音长度
            int noiseLength = buf.readUnsignedShort();
            if (noiseLength < 0 || noiseLength > (packetLength - 2)) {
                Logger.debug(TAG, "噪音长度无效: " + noiseLength);
                return false;
            }

            // 读取服务器公钥
            int publicKeyLength = packetLength - 2 /*噪音长度*/ - noiseLength;
            if (publicKeyLength <= 0) {
                Logger.debug(TAG, "服务器公钥长度无效: " + publicKeyLength);
                return false;
            }

            byte[] serverPublicKeyBytes = new byte[publicKeyLength];
            // If fewer bytes remain than the computed key length, readBytes throws and the catch
            // below returns false.
            buf.readBytes(serverPublicKeyBytes);

            Logger.debug(TAG, "收到服务器公钥，长度: " + serverPublicKeyBytes.length);

            // 进行简化的密钥交换验证
            return performSimplifiedKeyExchange(serverPublicKeyBytes);

        } catch (Exception e) {
            Logger.error(TAG, "处理密钥交换响应失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通知密钥交换完成
     */
    private void notifyKeyExchangeCompleted() {
        Logger.debug(TAG, "简化密钥交换完成通知");
        // compareAndSet ensures the success path counts the latch down only once, even if two
        // replies are processed before the flag is seen.
        if (keyExchangeCompleted.compareAndSet(false, true)) {
            keyExchangeLatch.countDown();
        }
    }

    /**
     * 执行简化的密钥交换验证
     * @param serverPublicKeyBytes 服务器公钥字节
     * @return 验证是否成功
     */
    private boolean performSimplifiedKeyExchange(byte[] serverPublicKeyBytes) {
        try {
            Logger.debug(TAG, "开始执行简化密钥交换验证");

            // 验证服务器公钥
            if (serverPublicKeyBytes == null || serverPublicKeyBytes.length == 0) {
                Logger.error(TAG, "服务器公钥无效");
                return false;
            }

            // clientKeyPair is set by startKeyExchange before the request is sent, so a reply that
            // arrives without it fails here.
            if (clientKeyPair == null) {
                Logger.error(TAG, "客户端密钥对无效");
                return false;
            }

            // 重构服务器的公钥
            PublicKey serverPublicKey = null;

            try {
                Logger.debug(TAG, "开始重构服务器公钥，长度: " + serverPublicKeyBytes.length);
                serverPublicKey = reconstructPublicKey(serverPublicKeyBytes);
                if (serverPublicKey != null) {
                    Logger.debug(TAG, "服务器公钥重构成功");
                } else {
                    Logger.error(TAG, "服务器公钥重构失败");
                    return false;
                }
            } catch (Exception e) {
                Logger.error(TAG, "服务器公钥重构异常: " + e.getMessage());
                return false;
            }

            // 计算共享密钥
            try {
                Logger.debug(TAG, "开始计算共享密钥");
                // computeSharedSecret signals failure with null rather than an exception, so the
                // length check below decides the result.
                this.sharedSecret = computeSharedSecret(clientKeyPair.getPrivate(), serverPublicKey);
                if (sharedSecret != null && sharedSecret.length > 0) {
                    Logger.debug(TAG, "共享密钥计算成功，长度: " + sharedSecret.length);
                } else {
                    Logger.error(TAG, "共享密钥计算失败");
                    return false;
                }
            } catch (Exception e) {
                Logger.error(TAG, "共享密钥计算异常: " + e.getMessage());
                return false;
            }

            Logger.debug(TAG, "简化密钥交换验证成功");
            return true;

        } catch (Exception e) {
            Logger.error(TAG, "执行简化密钥交换失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 重构公钥（根据提供的字节数组）
     * @param keyBytes 公钥字节数组
     * @return 重构的公钥，如果失败返回null
     */
    private PublicKey reconstructPublicKey(byte[] keyBytes) {
        try {
            Logger.debug(TAG, "开始重构公钥，长度: " + keyBytes.length);

            // 根据Android版本选择合适的provider
            KeyFactory keyFactory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用系统内置的provider
                keyFactory = KeyFactory.getInstance(ALGORITHM_EC);
                Logger.debug(TAG, "使用系统默认提供者重构公钥");
            } else {
                // 老版本Android使用BouncyCastle
                keyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER);
                Logger.debug(TAG, "使用BouncyCastle提供者重构公钥");
            }

            // Expects the X.509 SubjectPublicKeyInfo encoding, the same format that getEncoded
            // produces for the client key sent in the request.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey result = keyFactory.generatePublic(keySpec);
            Logger.debug(TAG, "公钥重构成功");
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "公钥重构失败: " + e.getMessage());
            e.printStackTrace();
            // 不抛出异常，返回null让调用者继续处理
            return null;
        }
    }

    /**
     * 发送密钥交换请求
     */
    private void sendKeyExchangeRequest(ChannelHandlerContext ctx) {
        try {
            // Sending needs the key pair; without it the catch below records the error.
            if (clientKeyPair == null) {
                throw new IllegalStateException("客户端密钥对未生成");
            }

            // 获取客户端公钥字节
            byte[] clientPublicKeyBytes = clientKeyPair.getPublic().getEncoded();

            Logger.debug(TAG, "发送密钥交换请求，公钥长度: " + clientPublicKeyBytes.length);

            // 创建并发送密钥交换请求
            ByteBuf keyExchangeRequest = createKeyExchangeRequest(ctx, clientPublicKeyBytes);
            ctx.writeAndFlush(keyExchangeRequest);
        } catch (Exception e) {
            Logger.error(TAG, "发送密钥交换请求失败: " + e.getMessage());
            e.printStackTrace();
            errorRef.set(e);
            // On failure the error is stored and the latch released, so the waiter learns of it
            // without waiting for the timeout.
            keyExchangeLatch.countDown();
        }
    }

    /**
     * 开始密钥交换流程
     */
    private void startKeyExchange(ChannelHandlerContext ctx) {
        try {
            if (keyExchangeStarted) {
                Logger.debug(TAG, "密钥交换已开始，跳过重复开始");
                return;
            }

            // The flag is set before key generation, so a failed generation is not retried on a
            // later activation.
            keyExchangeStarted = true;
            Logger.debug(TAG, "开始简化密钥交换流程");

            // 生成ECDH密钥对
            clientKeyPair = generateKeyPair();
            Logger.debug(TAG, "客户端密钥对已生成，公钥长度: " + clientKeyPair.getPublic().getEncoded().length);

            // 发送密钥交换请求
            sendKeyExchangeRequest(ctx);
        } catch (Exception e) {
            Logger.error(TAG, "开始密钥交换失败: " + e.getMessage());
            e.printStackTrace();
            errorRef.set(e);
            keyExchangeLatch.countDown();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(TAG, "通道激活，开始简化密钥交换流程");

        // 设置超时检查
        ctx.executor().schedule(() -> {
            if (!keyExchangeCompleted.get()) {
                Logger.debug(TAG, "密钥交换超时，超时时间: " + timeoutMs + "ms");
                errorRef.set(new RuntimeException("Key exchange timeout after " + timeoutMs + "ms"));
                keyExchangeLatch.countDown();
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);

        // 开始密钥交换
        startKeyExchange(ctx);

        // Activation is propagated downstream only after the request write has been issued.
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(TAG, "通道断开，密钥交换验证结束");
        // A close after success is not an error; a close before completion stores an error and
        // releases the latch.
        if (!keyExchangeCompleted.get()) {
            errorRef.set(new RuntimeException("Channel closed before key exchange completed"));
            keyExchangeLatch.countDown();
        }
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only ByteBuf messages arriving before completion are parsed as replies. A reply that
        // fails to parse is ignored, leaving the exchange pending until a later message, the
        // timeout or a close.
        if (msg instanceof ByteBuf && !keyExchangeCompleted.get()) {
            ByteBuf buf = (ByteBuf) msg;

            Logger.debug(TAG, "收到密钥交换响应，数据长度: " + buf.readableBytes());

            // 处理密钥交换响应
            if (handleKeyExchangeResponse(ctx, buf)) {
                // 密钥交换完成，触发后续流程
                notifyKeyExchangeCompleted();
            }
        }
        // Every message is forwarded. A parsed reply's reader index now sits after the consumed
        // header and key, so the next handler sees only the remaining noise and any bytes after
        // it. This handler does not release the message.
        super.channelRead(ctx, msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Logger.error(TAG, "密钥交换验证过程中发生异常: " + cause.getMessage());
        cause.printStackTrace();
        // Any pipeline exception, even one after success, overwrites errorRef and counts the latch
        // down before being passed on.
        errorRef.set(cause);
        keyExchangeLatch.countDown();
        super.exceptionCaught(ctx, cause);
    }
}
