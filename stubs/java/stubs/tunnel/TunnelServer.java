/*
 * Stand-in for the app's VPN tunnel server, which cannot be had: a small working server that
 * speaks what SocketTunnel, SocketUtil and the services send and expect, over TCP.
 *
 * Per connection: the request (ends at a blank line or when the client pauses) is answered with
 * two replies. Then a length-prefixed header, XOR-50 masked ("N"/"P" + token); a header that
 * starts with an unmasked "C" is the token of a second plain channel and gets one reply line.
 * After the header: the service digit, the client's text field up to the next length prefix,
 * optionally a masked device id, then the masked "user:password" (prefixed B/D/Z by
 * SocketTunnel). Accounts given at start are accepted with "K", the masked tunnel settings
 * "session,address#mtu,dns,label" and an empty length-prefixed file; any other account gets the
 * coded refusal 1. Then packets go both ways as a two-byte length and the masked packet; ICMP echo
 * requests are answered with echo replies, other packets are dropped. A zero length from the
 * client is a keep-alive; the server sends the zero-length end marker when the same account logs in
 * again elsewhere, and when it stops. No expiry or remaining time is sent. No TLS: the app's TLS
 * service names its protocol through a hidden string and cannot open a TLS socket.
 *
 * Usage: java stubs.tunnel.TunnelServer <port> <user:password>[,<user:password>...]
 */
package stubs.tunnel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TunnelServer implements AutoCloseable {

    /** Coded refusal the client parses as "<prefix>:<code>"; code 1 is a bad user id or password. */
    static final String REFUSED = "025148168167155146153148156159109";
    static final int QUIET_MS = 500;
    static final int MTU = 1500;

    private final ServerSocket server;
    private final Map<String, String> accounts;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger sessionCount = new AtomicInteger();
    private volatile boolean running = true;

    private TunnelServer(ServerSocket server, Map<String, String> accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static TunnelServer start(int port, Map<String, String> accounts) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        TunnelServer s = new TunnelServer(ss, new LinkedHashMap<>(accounts));
        Thread t = new Thread(s::acceptLoop, "tunnel-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Session s : sessions.values()) {
            s.end();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "tunnel-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try (Socket c = socket) {
            c.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            readRequest(c, in);
            // the client reads two replies, each up to a blank line
            out.write("HTTP/1.1 200 OK\r\n\r\nHTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            byte[] header = new byte[in.readUnsignedShort()];
            in.readFully(header);
            if (header.length > 0 && header[0] == 'C') {
                // second, plain channel: the token is acknowledged and packets relayed as usual
                out.write("OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                session = new Session(c, out, null);
                relay(in, session);
                return;
            }
            in.readUnsignedByte(); // service digit
            int low = readTextField(in);
            String field = text(readMasked(in, low));
            String credentials = field;
            if (field.indexOf(':') == -1) {
                // SocketTunnel sends a device id first, then the credentials behind a type letter
                credentials = text(readMasked(in, in.readUnsignedShort())).substring(1);
            }
            int colon = credentials.indexOf(':');
            String user = colon < 0 ? credentials : credentials.substring(0, colon);
            String password = colon < 0 ? "" : credentials.substring(colon + 1);
            if (colon < 0 || !password.equals(accounts.get(user))) {
                out.write((REFUSED + ":1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            int n = sessionCount.incrementAndGet();
            String settings = n + ",10.9.0." + (2 + (n - 1) % 250) + "#" + MTU + ",10.9.0.1,local";
            byte[] masked = mask(settings.getBytes(StandardCharsets.US_ASCII));
            session = new Session(c, out, user);
            synchronized (out) {
                out.write("K\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.writeShort(masked.length);
                out.write(masked);
                out.writeShort(0); // the file that follows the settings: none here
            }
            Session old = sessions.put(user, session);
            if (old != null) {
                old.end();
            }
            relay(in, session);
        } catch (IOException e) {
        } finally {
            if (session != null && session.user != null) {
                sessions.remove(session.user, session);
            }
        }
    }

    /** Reads the request up to a blank line, or until the client stops sending for QUIET_MS. */
    private static void readRequest(Socket c, InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch = in.read();
        if (ch < 0) {
            throw new IOException("closed");
        }
        b.write(ch);
        c.setSoTimeout(QUIET_MS);
        try {
            while (!b.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (ch = in.read()) >= 0) {
                b.write(ch);
            }
        } catch (SocketTimeoutException e) {
        }
        c.setSoTimeout(0);
    }

    /**
     * Skips the client's unprefixed text field. It ends where the next length prefix begins, whose
     * high byte is 0 (fields are shorter than 256 bytes); returns that prefix's low byte.
     */
    private static int readTextField(DataInputStream in) throws IOException {
        while (in.readUnsignedByte() != 0) {
        }
        return in.readUnsignedByte();
    }

    private static byte[] readMasked(DataInputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        in.readFully(b);
        return mask(b);
    }

    private static byte[] mask(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] ^= 50;
        }
        return b;
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.US_ASCII);
    }

    private void relay(DataInputStream in, Session s) throws IOException {
        byte[] buf = new byte[65535];
        while (true) {
            int len = in.readUnsignedShort();
            if (len == 0) {
                continue; // keep-alive
            }
            in.readFully(buf, 0, len);
            byte[] reply = echoReply(mask(Arrays.copyOf(buf, len)));
            if (reply != null) {
                s.send(mask(reply));
            }
        }
    }

    /** The echo reply to an IPv4 ICMP echo request, or null for any other packet. */
    static byte[] echoReply(byte[] p) {
        if (p.length < 28 || (p[0] & 0xf0) != 0x40 || p[9] != 1) {
            return null;
        }
        int ihl = (p[0] & 15) * 4;
        int total = ((p[2] & 255) << 8) | (p[3] & 255);
        if (ihl < 20 || total > p.length || total < ihl + 8 || p[ihl] != 8) {
            return null;
        }
        byte[] r = Arrays.copyOf(p, total);
        System.arraycopy(p, 16, r, 12, 4);
        System.arraycopy(p, 12, r, 16, 4);
        r[8] = 64;
        r[ihl] = 0;
        putChecksum(r, ihl, total - ihl, ihl + 2);
        putChecksum(r, 0, ihl, 10);
        return r;
    }

    private static void putChecksum(byte[] b, int off, int len, int at) {
        b[at] = 0;
        b[at + 1] = 0;
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            int hi = b[off + i] & 255;
            int lo = i + 1 < len ? b[off + i + 1] & 255 : 0;
            sum += (hi << 8) | lo;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        int c = (int) (~sum & 0xffff);
        b[at] = (byte) (c >> 8);
        b[at + 1] = (byte) c;
    }

    private static final class Session {
        final Socket socket;
        final DataOutputStream out;
        final String user;

        Session(Socket socket, DataOutputStream out, String user) {
            this.socket = socket;
            this.out = out;
            this.user = user;
        }

        void send(byte[] maskedPacket) throws IOException {
            synchronized (out) {
                out.writeShort(maskedPacket.length);
                out.write(maskedPacket);
            }
        }

        /** Sends the zero-length end marker and closes the connection. */
        void end() {
            try {
                synchronized (out) {
                    out.writeShort(0);
                    out.flush();
                }
            } catch (IOException e) {
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: TunnelServer <port> <user:password>[,...]");
            System.exit(2);
        }
        Map<String, String> accounts = new LinkedHashMap<>();
        for (String a : args[1].split(",")) {
            int i = a.indexOf(':');
            if (i > 0) {
                accounts.put(a.substring(0, i), a.substring(i + 1));
            }
        }
        TunnelServer s = start(Integer.parseInt(args[0]), accounts);
        System.out.println("tunnel server on 127.0.0.1:" + s.port() + ", accounts: " + accounts.keySet());
        Thread.currentThread().join();
    }
}
