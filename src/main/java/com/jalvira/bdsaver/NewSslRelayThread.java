/*
 * Runs the upstream relay on its own thread: SocketUtil.relayData frames packets from the tun
 * descriptor onto primarySocket. When helper.sharedFlag is set, secondarySocket also gets
 * keep-alives and is closed on exit. A log line ending in 0 is appended afterwards.
 */
package com.jalvira.bdsaver;

import util.helper;

class NewSslRelayThread extends Thread
{
	final MyVpnService_SSL_less_new service;
	final SocketUtil tunnel;
	NewSslRelayThread(MyVpnService_SSL_less_new service,SocketUtil tunnel)
	{
		this.service=service;
		this.tunnel=tunnel;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
		{
			SocketUtil.relayData(service.tunDescriptor,service.primarySocket,Integer.parseInt(service.mtuText),service.secondarySocket);
		}
		else
		{
			SocketUtil.relayData(service.tunDescriptor,service.primarySocket,Integer.parseInt(service.mtuText),null);
		}
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
