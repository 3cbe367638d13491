package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Service variant whose tunnel is run by SastaCheckThread, SastaAltCheckThread and SastaRelayThread.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class SASTA_COPY_OF_HA extends VpnService {
    ParcelFileDescriptor vpnInterface;
    SSLSocket sslSocket;
    Socket secondSocket;
    String mtuText;
    String lastError;
    int connectState;
}
