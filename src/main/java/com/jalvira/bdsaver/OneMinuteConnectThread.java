package com.jalvira.bdsaver;

import app.common.text.builder.TextBuilder;
import util.helper;

/**
 * Receiving side of MyVpnService_One_Minute: writes the packets arriving on the tunnel socket to
 * the tun descriptor; the server's end marker is recorded in lastMessage and serverEndFlag.
 */
class OneMinuteConnectThread extends Thread
{
	final MyVpnService_One_Minute service;
	final TunnelConnector2 connector;
	OneMinuteConnectThread(MyVpnService_One_Minute service, TunnelConnector2 connector)
	{
		this.service=service;
		this.connector=connector;
	}
	@Override
	public void run()
	{
		String response=TunnelConnector2.receiveData(service.tunnelFd,service.tunnelSocket, Integer.parseInt(service.mtuText));
		if(response.equalsIgnoreCase(helper.protect("060189234234231234178185196202189185188209215196199191191189188193198215195193187195189188215199205204")))
		{
			service.lastMessage=helper.protect("085247282274274272271203276281203241285282280203236281282287275272285203248282269276279272203229203260282288203268285272203278276270278272271203282288287");
			service.serverEndFlag=1;
		}
		TextBuilder.logWithPrefix("018143085097097097", new StringBuilder(), response);
	}
}
