package com.jalvira.bdsaver;

import util.helper;

class SslRelayThread extends Thread
{
	final MyVpnService_SSL_less thisObject;
	final SocketUtil inputSocket;
	SslRelayThread(MyVpnService_SSL_less o,SocketUtil inp)
	{
		thisObject=o;
		inputSocket=inp;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
			SocketUtil.relayData(thisObject.vpnInterface,thisObject.tunnelSocket,Integer.parseInt(thisObject.portText),thisObject.secondSocket);
		else
			SocketUtil.relayData(thisObject.vpnInterface,thisObject.tunnelSocket,Integer.parseInt(thisObject.portText),null);
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
