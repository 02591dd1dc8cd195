package com.owen.im.encrypt;

import com.owen.im.logger.SDKLogger;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * ECDH on the P-256 curve for the IM connection: the key pair, the shared secret and the AES key
 * derived from it (SHA-256 of the secret, 32 bytes).
 */
public final class ECDHKeyManager {

    /** A new secp256r1 key pair, or null when the platform cannot make one. */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // secp256r1 is the P-256 curve. The peer must use the same curve, or the agreement
            // fails.
            generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
            return generator.generateKeyPair();
        } catch (Exception e) {
            SDKLogger.e("ECDH key pair failed: " + e);
            return null;
        }
    }

    /** The ECDH shared secret of our private key and the peer's X.509-encoded public key. */
    public static byte[] computeSharedSecret(PrivateKey privateKey, byte[] remotePublicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        // true marks the last phase, since two-party ECDH has only one. The peer key must be
        // X.509-encoded, as KeyExchangeWrapper carries it.
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(remotePublicKey)), true);
        return agreement.generateSecret();
    }

    /** The AES-256 key of a shared secret. */
    public static byte[] deriveAesKey(byte[] sharedSecret) throws Exception {
        // SHA-256 always yields 32 bytes, so the result fits AES-256 whatever the secret's length.
        return MessageDigest.getInstance("SHA-256").digest(sharedSecret);
    }
}
