package com.jalvira.bdsaver;

import util.helper;

/**
 * Runs TunnelConnector2.connect off the caller's thread, using the tunnel descriptor, socket and
 * MTU held by the service.
 */
class VpnStartThread extends Thread{
    final MyVpnService_One_Minute service;
    final TunnelConnector2 connector;
    VpnStartThread(MyVpnService_One_Minute service, TunnelConnector2 connector){
        this.service = service;
        this.connector = connector;
    }
    @Override
    public void run() {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric MTU. That ends
        // the thread before the log line is written.
        connector.connect(service.tunnelFd, service.tunnelSocket, Integer.parseInt(service.mtuText), null);
        // Written only after connect returns normally.
        helper.appendLog(helper.protect("018143086097097097") + "0");
    }
}
