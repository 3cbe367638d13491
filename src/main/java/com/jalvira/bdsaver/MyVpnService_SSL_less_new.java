package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Plain-socket service variant whose tunnel is run by NewSslRelayThread, NewSslCheckThread and NewSslAltCheckThread.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class MyVpnService_SSL_less_new extends VpnService {
    ParcelFileDescriptor tunDescriptor;
    Socket primarySocket;
    Socket secondarySocket;
    String mtuText;
    String lastStatus;
    int connectState;
}
