/*
 * Builds, at most once, a TLS SSLContext whose trust managers use the platform's default trust
 * store. It keeps that context in a singleton.
 */
package com.dradario.network.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS context HTTPS endpoints are checked with: the platform's trusted certificates, loaded once.
 */
public class HttpsManager {
    private static final HttpsManager INSTANCE = new HttpsManager();
    private SSLContext sslContext;

    public static HttpsManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized with the null check, so concurrent callers build one context.
     */
    public synchronized void initRemoteCertificate() throws GeneralSecurityException {
        if (sslContext == null) {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the default trust store.
            trust.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default one.
            context.init(null, trust.getTrustManagers(), null);
            // Set only after init succeeds, so a failed call leaves the field null and a later
            // call tries again.
            sslContext = context;
        }
    }
}
