package com.jalvira.bdsaver;

import android.os.ParcelFileDescriptor;

import java.net.InetSocketAddress;
import java.net.Socket;

import util.helper;

/**
 * SocketUtil under the names MyVpnService_One_Minute uses: probeServer connects the (protected)
 * socket and sends the request, exchange logs in and returns the tunnel settings, connect relays
 * packets from the tun descriptor to the socket.
 */
public class TunnelConnector2 extends SocketUtil {

    public static int connect(ParcelFileDescriptor descriptor, Socket socket, int limit, Socket secondSocket) {
        return relayData(descriptor, socket, limit, secondSocket);
    }

    public static String exchange(String headerLine, String user, String password, Socket socket, int authenticate, String proxyUser) {
        return fetchPayload(headerLine, user, password, socket, authenticate, proxyUser);
    }

    public static String probeServer(String host, String port, String request, int authenticate, Socket socket) {
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 6000);
        } catch (Exception e) {
            closeSocket(socket);
            return helper.protect("073216261261258261205197205214244257179257258263179246258257257248246263179263258179262248261265248261205231252256248258264263179");
        }
        return handshake(request, authenticate, socket);
    }
}
