package com.jalvira.bdsaver;

import app.common.text.builder.TextBuilder;
import util.helper;

/**
 * Receiving side of MyVpnService_new_SSL_HA: writes the packets arriving on the TLS socket to the
 * tun descriptor; the server's end marker is recorded in lastMessage and serverEndFlag.
 */
class SslConnectThread extends Thread
{
	final MyVpnService_new_SSL_HA service;
	final SocketTunnel tunnel;
	SslConnectThread(MyVpnService_new_SSL_HA service,SocketTunnel tunnel)
	{
		this.service=service;
		this.tunnel=tunnel;
	}
	@Override
	public void run()
	{
		String response=SocketTunnel.relayToDescriptor(service.tunDescriptor,service.sslSocket, Integer.parseInt(service.mtuText));
		if(response.equalsIgnoreCase(helper.protect("060189234234231234178185196202189185188209215196199191191189188193198215195193187195189188215199205204")))
		{
			service.lastMessage=helper.protect("085247282274274272271203276281203241285282280203236281282287275272285203248282269276279272203229203260282288203268285272203278276270278272271203282288287");
			service.serverEndFlag=1;
		}
		TextBuilder.logWithPrefix("018143085097097097", new StringBuilder(), response);
	}
}
