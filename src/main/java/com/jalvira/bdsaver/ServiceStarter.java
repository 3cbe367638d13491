package com.jalvira.bdsaver;

import app.support.text.util.TextBuilder;

import util.helper;

/**
 * Thread that opens the tunnel on the service's descriptor and primary socket. It records an error
 * when the result matches one fixed code.
 */
class ServiceStarter extends Thread {

    final TunnelClient tunnel;
    final MyVpnService service;

    @Override
    public void run() {
        // mtuText must be numeric, or parseInt throws and the thread ends. A null return would
        // throw at the comparison below.
        String returnValue = TunnelClient.connectTunnel(this.service.tunnelFd, service.primarySocket, Integer.parseInt(this.service.mtuText));
        // Case-insensitive match. Only this result sets lastError and resultCode 1.
        if(returnValue.equalsIgnoreCase(helper.protect("060189234234231234178185196202189185188209215196199191191189188193198215195193187195189188215199205204"))) {
            this.service.lastError=helper.protect("085247282274274272271203276281203241285282280203236281282287275272285203248282269276279272203229203260282288203268285272203278276270278272271203282288287");
            this.service.resultCode = 1;

        }
        TextBuilder.concatParts("018143085097097097", new StringBuilder(), returnValue);

    }

    ServiceStarter(MyVpnService service , TunnelClient tunnel) {
        this.service =service;
        this.tunnel = tunnel;
    }
}
