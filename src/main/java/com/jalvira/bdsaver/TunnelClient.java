package com.jalvira.bdsaver;

import android.os.ParcelFileDescriptor;

import java.net.Socket;

/**
 * SocketUtil under the names the plain services and DeviceStateReceiver use: connectTunnel and
 * relayFromRemote write the packets arriving on the socket to the tun descriptor (receiveData).
 */
public class TunnelClient extends SocketUtil {

    public static String connectTunnel(ParcelFileDescriptor descriptor, Socket socket, int limit) {
        return receiveData(descriptor, socket, limit);
    }

    public static String relayFromRemote(ParcelFileDescriptor descriptor, Socket socket, int limit) {
        return receiveData(descriptor, socket, limit);
    }
}
