package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Plain-socket service variant whose tunnel is run by NewSslRelayThread, NewSslCheckThread and NewSslAltCheckThread.
 * No whole service of the first commit starts it; it holds only the members those threads use.
 */
public class MyVpnService_SSL_less_new extends VpnService {
    ParcelFileDescriptor tunDescriptor;
    Socket primarySocket;
    Socket secondarySocket;
    String extraHost;
    String lastStatus;
    int mode;
}
