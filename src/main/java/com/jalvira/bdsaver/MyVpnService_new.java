package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Service variant whose receiving side is NewServiceCheckThread.
 * No whole service of the first commit starts it; it holds only the members those threads use.
 */
public class MyVpnService_new extends VpnService {
    ParcelFileDescriptor tunDescriptor;
    Socket socket;
    String altPort;
    String lastResponse;
    int connectState;
}
