/*
 * Bound to one connection, it checks the server certificate with the platform's default verifier,
 * but against the name from requestHost instead of the hostname the handshake passes in.
 */
package com.sf.sdk.ssl;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verifies the certificate against the request's Host header (the real domain when the URL
 * host was replaced by an IP), else the URL host.
 */
public class HostnameVerifierImpl implements HostnameVerifier {

    private final HttpsURLConnection connection;

    public HostnameVerifierImpl(HttpsURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Read when used, since the Host header is set after this object is made.
     */
    static String requestHost(HttpsURLConnection connection) {
        String host = connection.getRequestProperty("Host");
        return TextUtils.isEmpty(host) ? connection.getURL().getHost() : host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The hostname parameter is not used; passing requestHost keeps the check on the domain
        // even when the connection dials an IP.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(requestHost(connection), session);
    }
}
