package com.jalvira.bdsaver;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

import util.helper;

/**
 * Prints cipher suite, session, peer host and protocol to standard output once a TLS handshake
 * completes.
 */
class HandshakeLogger implements HandshakeCompletedListener {

	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {
		System.out.println(helper.protect("039150175188178193182175185179110180183188183193182179178111"));  
        System.out.println(helper.protect("033158182098133171178170167180149183171182167124")+ event.getCipherSuite());
        System.out.println(helper.protect("030152176092143161175175165171170133160092") + event.getSession());
        System.out.println(helper.protect("028149173089137158158171129168172173089") + event.getSession().getPeerHost());   
        System.out.println(helper.protect("028149173089137158158171129168172173089") + event.getSession().getProtocol());
	}

	/**
	 * The constructor argument is ignored.
	 */
	HandshakeLogger(TunnelSocketFactory factory) {
		
	}

	/** As MyVpnService_new_SSL_HA attaches it to its own TLS socket; the argument is ignored. */
	HandshakeLogger(MyVpnService_new_SSL_HA service) {
	}
}
