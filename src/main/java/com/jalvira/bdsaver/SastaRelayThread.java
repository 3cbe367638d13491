/*
 * Runs the sending relay on its own thread. It hands vpnInterface, sslSocket and the MTU to
 * SocketTunnel.relayPipe, and passes secondSocket as well only when helper.sharedFlag is set. A
 * log line ending in 0 follows the relay's return.
 */
package com.jalvira.bdsaver;

import util.helper;

class SastaRelayThread extends Thread
{
	final SASTA_COPY_OF_HA service;
	final SocketTunnel tunnel;
	SastaRelayThread(SASTA_COPY_OF_HA service,SocketTunnel tunnel)
	{
		this.service=service;
		this.tunnel=tunnel;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
			SocketTunnel.relayPipe(service.vpnInterface,service.sslSocket,Integer.parseInt(service.mtuText),service.secondSocket);
		else
			SocketTunnel.relayPipe(service.vpnInterface,service.sslSocket,Integer.parseInt(service.mtuText),null);
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
