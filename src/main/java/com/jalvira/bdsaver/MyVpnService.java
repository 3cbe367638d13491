package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Service variant whose receiving side is ServiceStarter.
 * No whole service of the first commit starts it; it holds only the members those threads use.
 */
public class MyVpnService extends VpnService {
    ParcelFileDescriptor tunnelFd;
    Socket primarySocket;
    String portValue;
    String lastError;
    int resultCode;
}
