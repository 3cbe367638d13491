/*
 * Wraps another SSLSocketFactory. Each createSocket overload delegates to it and passes the result
 * through keep, which stores SSL sockets in the static sslSocket and attaches a HandshakeLogger.
 * Cipher-suite queries go straight to the wrapped factory.
 */
package com.jalvira.bdsaver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory around another one that keeps the last socket it made in sslSocket, so the
 * service can take over the socket an HttpsURLConnection opened. Each socket gets a
 * HandshakeLogger.
 */
public class TunnelSocketFactory extends SSLSocketFactory {

    /**
     * Static and unsynchronized, so every instance writes the same field and each new SSL socket
     * replaces the previous one.
     */
    public static SSLSocket sslSocket;

    private final SSLSocketFactory factory;

    /**
     * SslSetup.createSocketFactory can return null. Wrapped here, that makes every method throw
     * NullPointerException.
     */
    public TunnelSocketFactory(SSLSocketFactory factory) {
        this.factory = factory;
    }

    /**
     * A non-SSL socket is returned unchanged and leaves sslSocket as it was. The listener runs
     * only once a handshake completes, which for createSocket() comes after a later connect.
     */
    private Socket keep(Socket socket) {
        if (socket instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket;
            sslSocket.addHandshakeCompletedListener(new HandshakeLogger(this));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return keep(factory.createSocket());
    }

    /**
     * Layers TLS over the already connected socket s. autoClose decides whether closing the SSL
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return keep(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return keep(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return keep(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return keep(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return keep(factory.createSocket(address, port, localAddress, localPort));
    }
}
