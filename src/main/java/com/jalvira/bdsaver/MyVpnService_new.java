package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Service variant whose receiving side is NewServiceCheckThread.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class MyVpnService_new extends VpnService {
    ParcelFileDescriptor tunDescriptor;
    Socket socket;
    String mtuText;
    String lastResponse;
    int connectState;
}
