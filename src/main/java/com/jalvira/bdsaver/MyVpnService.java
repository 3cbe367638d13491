package com.jalvira.bdsaver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * Service variant whose receiving side is ServiceStarter.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class MyVpnService extends VpnService {
    ParcelFileDescriptor tunnelFd;
    Socket primarySocket;
    String mtuText;
    String lastError;
    int resultCode;
}
