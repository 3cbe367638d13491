package com.jalvira.bdsaver;

import util.helper;

/**
 * Thread that relays traffic between the tun descriptor and the SSL socket until relayPipe
 * returns, then logs.
 */
class TunnelRunner extends Thread {

    final SocketTunnel worker;
    final MyVpnService_new_SSL_HA service;

    @Override
    public void run() {
        if(helper.sharedFlag){
            // mtuText must be numeric, or parseInt throws and the thread ends before
            // relaying. The plain socket is passed only when sharedFlag is set.
            SocketTunnel.relayPipe(service.tunDescriptor, service.sslSocket, Integer.parseInt(service.mtuText), service.plainSocket);
        }else{
            SocketTunnel.relayPipe(service.tunDescriptor, service.sslSocket,Integer.parseInt(service.mtuText),null);
        }
        helper.appendLog(helper.protect("018143086097097097") + "0");
    }

    TunnelRunner(MyVpnService_new_SSL_HA service, SocketTunnel worker) {
        this.service =service;
        this.worker = worker;
    }
}
