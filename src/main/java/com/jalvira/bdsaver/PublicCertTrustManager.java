package com.jalvira.bdsaver;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the direct TLS connection; like ChainCertTrustManager it accepts the chains the
 * wrapped platform manager trusts.
 */
public class PublicCertTrustManager extends ChainCertTrustManager {

    public PublicCertTrustManager(X509TrustManager trustManager) {
        super(trustManager);
    }
}
