package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Service variant whose tunnel is run by SastaCheckThread, SastaAltCheckThread and SastaRelayThread.
 * No whole service of the first commit starts it; it holds only the members those threads use.
 */
public class SASTA_COPY_OF_HA extends VpnService {
    ParcelFileDescriptor vpnInterface;
    SSLSocket sslSocket;
    Socket secondSocket;
    String portText;
    String lastError;
    int connectState;
}
