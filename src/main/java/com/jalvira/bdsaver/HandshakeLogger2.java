package com.jalvira.bdsaver;

/**
 * HandshakeLogger as MyVpnService_new_SSL_HA attaches it to its own TLS socket.
 */
class HandshakeLogger2 extends HandshakeLogger {

    HandshakeLogger2(MyVpnService_new_SSL_HA service) {
        super(null);
    }
}
