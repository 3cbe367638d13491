package com.jalvira.bdsaver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.helper;

/**
 * Builds an SSL socket factory whose trust manager wraps the platform default one.
 */
public class SslSetup {
	
	public static javax.net.ssl.SSLSocketFactory createSocketFactory()  {

		try {
			InputStream trustStream = new FileInputStream("");
			KeyStore  trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    trustStore.load(trustStream,helper.protect("022157142160160164156159145").toCharArray());
		    trustStream.close();
		}catch(Exception e){
		}
		
		SSLSocketFactory factory=null;
		SSLContext sslContext=null;
		//try to create SSL context from trust manager from default store
		 try {
			 sslContext = SSLContext.getInstance(helper.protect("015114106113"));
	          // Initialising with a null KeyStore makes the factory use the system's trusted root
	          // store.
	          TrustManagerFactory trustManagerFactory =
	          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	          //Load default keystore for Trusted Root CAs
	          trustManagerFactory.init((KeyStore)null);
	          
	          TrustManager[] trustManagers= trustManagerFactory.getTrustManagers();
	          // Takes the first trust manager as X509. Any failure in this block is swallowed and
	          // null is returned.
	          X509TrustManager tm=(X509TrustManager) trustManagers[0];
	          
	          
	          sslContext.init(null, new TrustManager[]{new ChainCertTrustManager(tm)}, null);
	          // The factory is also cached in the static socketFactory field. Callers must handle
	          // a null return.
	          socketFactory=sslContext.getSocketFactory();
	          factory=socketFactory;
	          
	        } catch (Exception kse) {
	        }
		 return factory;
	}
	
	/**
	 * Builds the factory and wraps it in a TunnelSocketFactory, which keeps the socket it creates
	 * for the tunnel; the wrapper becomes socketFactory and SocketTunnel.socketFactory.
	 */
	public static void initSslFactoryAndTunnel() {
		SocketTunnel.socketFactory = new TunnelSocketFactory(createSocketFactory());
		socketFactory = SocketTunnel.socketFactory;
	}

	public static SSLSocketFactory socketFactory;

}
