package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Plain-socket service variant whose tunnel is run by SslRelayThread and SslCheckThread.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class MyVpnService_SSL_less extends VpnService {
    ParcelFileDescriptor vpnInterface;
    Socket tunnelSocket;
    Socket secondSocket;
    String mtuText;
    String lastError;
    int connectState;
}
