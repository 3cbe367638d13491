package com.jalvira.bdsaver;

import util.helper;

class SastaRelayThread extends Thread
{
	final SASTA_COPY_OF_HA thisObject;
	final SocketTunnel inputSocket;
	SastaRelayThread(SASTA_COPY_OF_HA o,SocketTunnel inp)
	{
		thisObject=o;
		inputSocket=inp;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
			SocketTunnel.relayPipe(thisObject.vpnInterface,thisObject.sslSocket,Integer.parseInt(thisObject.portText),thisObject.secondSocket);
		else
			SocketTunnel.relayPipe(thisObject.vpnInterface,thisObject.sslSocket,Integer.parseInt(thisObject.portText),null);
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
