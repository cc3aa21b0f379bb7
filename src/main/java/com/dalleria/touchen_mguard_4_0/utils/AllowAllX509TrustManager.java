/*
 * Wraps the first trust manager that a TrustManagerFactory of the platform's default algorithm
 * builds from the given keystore. Every client check, server check and issuer query goes straight
 * to that manager, so a chain it rejects throws CertificateException here as well.
 */
package com.dalleria.touchen_mguard_4_0.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates with the keystore's trust manager (the system's when the keystore is null).
 */
public class AllowAllX509TrustManager implements X509TrustManager {
    private final X509TrustManager standardTrustManager;

    /**
     * A null keystore makes the factory use the platform's default trusted certificates. The cast
     * expects the first manager to be an X509TrustManager; if it is not, a ClassCastException
     * leaves the constructor.
     */
    public AllowAllX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        standardTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
