package com.jalvira.bdsaver;

import util.helper;

class NewSslRelayThread extends Thread
{
	final MyVpnService_SSL_less_new thisObject;
	final SocketUtil inputSocket;
	NewSslRelayThread(MyVpnService_SSL_less_new o,SocketUtil inp)
	{
		thisObject=o;
		inputSocket=inp;
	}
	@Override
	public void run()
	{
		if(helper.sharedFlag)
		{
			SocketUtil.relayData(thisObject.tunDescriptor,thisObject.primarySocket,Integer.parseInt(thisObject.extraHost),thisObject.secondarySocket);
		}
		else
		{
			SocketUtil.relayData(thisObject.tunDescriptor,thisObject.primarySocket,Integer.parseInt(thisObject.extraHost),null);
		}
		helper.appendLog(helper.protect("018143086097097097")+"0");
	}
}
