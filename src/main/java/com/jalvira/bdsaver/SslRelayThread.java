/*
 * Runs the upstream relay on its own thread: SocketUtil.relayData frames tun packets onto
 * tunnelSocket. With helper.sharedFlag set, secondSocket also gets keep-alives and is closed when
 * the relay ends. A log line ending in 0 marks the end.
 */
package com.jalvira.bdsaver;

import util.helper;

class SslRelayThread extends Thread
{
	final MyVpnService_SSL_less service;
	final SocketUtil tunnel;
	SslRelayThread(MyVpnService_SSL_less service,SocketUtil tunnel)
	{
		this.service=service;
		this.tunnel=tunnel;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
			SocketUtil.relayData(service.vpnInterface,service.tunnelSocket,Integer.parseInt(service.mtuText),service.secondSocket);
		else
			SocketUtil.relayData(service.vpnInterface,service.tunnelSocket,Integer.parseInt(service.mtuText),null);
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
