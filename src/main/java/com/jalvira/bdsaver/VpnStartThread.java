package com.jalvira.bdsaver;

import util.helper;

/**
 * Runs TunnelConnector2.connect off the caller's thread, using the tunnel descriptor, socket and
 * port held by the service.
 */
class VpnStartThread extends Thread{
    final MyVpnService_One_Minute tunProc;
    final TunnelConnector2 starter;
    VpnStartThread(MyVpnService_One_Minute vpnService, TunnelConnector2 s){
        tunProc = vpnService;
        starter = s;
    }
    @Override
    public void run() {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric port. That ends
        // the thread before the log line is written.
        starter.connect(tunProc.tunnelFd, tunProc.tunnelSocket, Integer.parseInt(tunProc.port), null);
        // Written only after connect returns normally.
        helper.appendLog(helper.protect("018143086097097097") + "0");
    }
}
