/*
 * Checks each hostname by delegating the call to HttpsURLConnection's default verifier, so it
 * accepts exactly the hosts that verifier accepts.
 */
package com.netease.navigation.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
    public TrustAllHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname,SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
