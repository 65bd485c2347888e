/*
 * Wraps the default SSLSocketFactory for one HttpsURLConnection. Only the layered createSocket,
 * which adds TLS over an already open socket, puts the Host header name in place through
 * HostnameVerifierImpl.requestHost. All other overloads and both cipher suite lists pass straight
 * to the default factory.
 */
package com.sf.sdk.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default factory, with the TLS layer (SNI) named after the request's Host header.
 */
public class SslSocketFactoryImpl extends SSLSocketFactory {

    private final HttpsURLConnection connection;
    /**
     * Taken when this object is made, so later changes to the default factory do not reach it.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public SslSocketFactoryImpl(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Only the host argument is replaced, while port and autoClose are kept, so the handshake
        // names the domain even when the socket dialled an IP.
        return base.createSocket(s, HostnameVerifierImpl.requestHost(connection), port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }
}
