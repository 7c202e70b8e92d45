/*
 * Builds SSLContext instances whose certificate checks go to the platform's default X.509 trust
 * manager. Each getInstance overload obtains a context for the protocol, optionally with a
 * provider, and passes it to init. init looks up the default trust manager, wraps it in
 * NaiveTrustManager and initialises the context with it.
 */
package com.weltaTra.Connection;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL context that checks certificates with the platform's default trust manager.
 */
public class NaiveSSLContext {

    /**
     * Forwards every trust check to the wrapped manager, so a certificate that manager rejects
     * raises the same CertificateException here.
     */
    private static class NaiveTrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager;

        NaiveTrustManager(X509TrustManager defaultTrustManager) {
            this.defaultTrustManager = defaultTrustManager;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Checks the client certificate with the platform's trust store.
            defaultTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Checks the server certificate with the platform's trust store.
            defaultTrustManager.checkServerTrusted(certs, authType);
        }

    }

    /**
     * Private so the class is used only through its static getInstance methods.
     */
    private NaiveSSLContext() {
        // No instantiation.
    }

    public static SSLContext getInstance(final String protocol) throws NoSuchAlgorithmException {
        return init(SSLContext.getInstance(protocol));
    }

    public static SSLContext getInstance(final String protocol, final Provider provider) throws NoSuchAlgorithmException {
        return init(SSLContext.getInstance(protocol, provider));
    }

    public static SSLContext getInstance(final String protocol, final String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return init(SSLContext.getInstance(protocol, provider));
    }

    private static SSLContext init(final SSLContext context) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            // Takes the first X509TrustManager the factory returns; any later ones are ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // With no X.509 manager there is nothing to delegate to, so the failure is raised as
            // an unchecked RuntimeException, as is any GeneralSecurityException below.
            if (defaultTrustManager == null) {
                throw new RuntimeException("Failed to initialize an SSLContext.");
            }
            // Null key managers and a null random source let the provider choose its defaults; the
            // context is returned already initialised.
            context.init(null, new TrustManager[]{new NaiveTrustManager(defaultTrustManager)}, null);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }

        return context;

    }
}
