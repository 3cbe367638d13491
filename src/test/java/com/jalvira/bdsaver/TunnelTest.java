package com.jalvira.bdsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.widget.Switch;

import com.tguru.pingpong.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.tunnel.TunnelServer;
import util.helper;

/**
 * The tunnel's jobs against the stand-in server in stubs/ on 127.0.0.1. Each run begins with the
 * main screen, whose signature check fails here and stays in force.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunnelTest.ShadowVpnBuilder.class)
public class TunnelTest {

    static final String SETTINGS = "018145151139092097";
    // MyVpnService_One_Minute adds a route to the tunnel's network with a hidden suffix
    // ("013073076"), which is no address, so the interface is never built.
    static final String HIDDEN_ROUTE = "016104144149065java.lang.IllegalArgumentException: Not a numeric address: 10.9.0013073076";
    // MyVpnService_new_SSL_HA names its TLS protocol through a hidden string.
    static final String HIDDEN_PROTOCOL = "028140140133089130172172174158172115089015114106113 SSLContext not available";
    /**
     * Toast text shown when the server refuses the login, compared exactly as the app holds it.
     */
    static final String REFUSED_MESSAGE = "052190220206219137178173137152137185202220220224216219205137178215223202213210205137138";
    /**
     * Toast text shown when the switch is turned on with no server list loaded.
     */
    static final String NO_SERVER_MAP = "070252239247173217252238241173242255255252255187173221249242238256242173255242246251256257238249249173257245242173238253253";

    /**
     * Static so one server serves every test in the class; start is given port 0 and every test
     * reads the bound port back through server.port().
     */
    static TunnelServer server;
    /**
     * Set by start(); tun is set only by tunnelUp().
     */
    MainActivity activity;
    Tun tun;

    /** VpnService.Builder's address methods as Android has them (Robolectric's JVM lacks InetAddress.parseNumericAddress). */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * The builder being shadowed; each override hands it a parsed InetAddress so the real
         * InetAddress overload does the work.
         */
        @RealObject
        VpnService.Builder real;

        static InetAddress numeric(String address) throws IOException {
            if (!address.matches("(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}") && address.indexOf(':') < 0) {
                throw new IllegalArgumentException("Not a numeric address: " + address);
            }
            return InetAddress.getByName(address);
        }

        /**
         * Each override goes through numeric(), so a non-numeric address throws
         * IllegalArgumentException, which the service then logs.
         */
        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
            return real.addAddress(numeric(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
            return real.addRoute(numeric(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws IOException {
            return real.addDnsServer(numeric(address));
        }
    }

    /**
     * A tun: write() gives a packet to the relay that reads the interface, and read() takes what
     * the relay that writes it (helper.connectThread in both services) wrote.
     */
    static class Tun extends ParcelFileDescriptor {
        /**
         * testOut and serviceIn are the two ends of the pipe into the service; serviceOut and
         * testIn the two ends of the pipe out of it.
         */
        final RandomAccessFile testOut, testIn;
        final FileInputStream serviceIn;
        final FileOutputStream serviceOut;

        Tun() throws Exception {
            // The superclass needs a real descriptor, so a throwaway temp file is opened;
            // getFileDescriptor below returns the pipes instead of it.
            super(ParcelFileDescriptor.open(File.createTempFile("tun", ""), MODE_READ_WRITE));
            File dir = Files.createTempDirectory("tun").toFile();
            File toService = fifo(dir, "in"), fromService = fifo(dir, "out");
            // On Linux a read-only or write-only open of a FIFO blocks until the other side opens,
            // so each pipe's "rw" RandomAccessFile end is opened first; it opens without waiting
            // and lets the plain stream on the same FIFO open next.
            testOut = new RandomAccessFile(toService, "rw");
            serviceIn = new FileInputStream(toService);
            testIn = new RandomAccessFile(fromService, "rw");
            serviceOut = new FileOutputStream(fromService);
        }

        static File fifo(File dir, String name) throws Exception {
            File f = new File(dir, name);
            // Needs the mkfifo command on the host; a non-zero exit fails the test.
            assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
            return f;
        }

        @Override
        public FileDescriptor getFileDescriptor() {
            try {
                // The thread stored as helper.connectThread gets the pipe leading to the test, and
                // every other caller gets the pipe the test writes into; the thread must be stored
                // there before it first asks.
                return Thread.currentThread() == helper.connectThread ? serviceOut.getFD() : serviceIn.getFD();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The interface goes down: the reading relay sees its end. */
        @Override
        public void close() throws IOException {
            // testOut is the only writer of its FIFO, so closing it makes the relay reading
            // serviceIn see end of file.
            testOut.close();
        }

        /**
         * Reads on a separate thread with a 10 s limit, so a missing reply fails with
         * TimeoutException instead of hanging. It returns what one read call gets, up to 2000
         * bytes, and end of file (-1) gives an empty array.
         */
        byte[] read() throws Exception {
            return Executors.newSingleThreadExecutor().submit(() -> {
                byte[] b = new byte[2000];
                return Arrays.copyOf(b, Math.max(0, testIn.read(b)));
            }).get(10, TimeUnit.SECONDS);
        }
    }

    void start() throws Exception {
        // The server is created by the first test that runs and reused by every later one.
        if (server == null) {
            server = TunnelServer.start(0, Map.of("alice", "secret1"));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void down() {
        helper.cleanup(); // the session ends (and with it the tun)
    }

    /** The form's settings as connect() hands them on ("user@127.0.0.1:port"), the mode by its radio button. */
    void settings(int modeButton, String user, String password) {
        // The radio button picks the service buildVpnIntent names: radio_1 gives
        // MyVpnService_One_Minute and radio_2 MyVpnService_new_SSL_HA, as the tests assert.
        activity.findViewById(modeButton).performClick();
        helper.userName = user;
        helper.userPassword = password;
        helper.customHost = "127.0.0.1:" + server.port();
    }

    /** Starts the service the settings choose, as helper starts it, and waits for its run to end. */
    MyVpnService_One_Minute runOneMinute() throws Exception {
        Intent intent = helper.buildVpnIntent();
        assertEquals(MyVpnService_One_Minute.class.getName(), intent.getComponent().getClassName());
        // onStartCommand runs on this thread, but the connection work runs on
        // helper.serviceThread. The join waits up to 30 s for it, then idling the looper shows any
        // toasts it posted.
        MyVpnService_One_Minute service = Robolectric.buildService(MyVpnService_One_Minute.class, intent).create().startCommand(0, 1).get();
        helper.serviceThread.join(30000);
        ShadowLooper.idleMainLooper();
        return service;
    }

    String log() throws IOException {
        // Rereads the whole log on each call, so polling sees lines written since the last call.
        return new String(Files.readAllBytes(new File(activity.getFilesDir() + "021089151163088150153145").toPath()));
    }

    @Test
    public void tlsServiceStopsAtHiddenProtocolName() throws Exception {
        start();
        // from the switch, connect() ends where the signature check left the server map unloaded
        activity.findViewById(R.id.mySwitch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(NO_SERVER_MAP));

        settings(R.id.radio_2, "alice", "secret1");
        Intent intent = helper.buildVpnIntent();
        assertEquals(MyVpnService_new_SSL_HA.class.getName(), intent.getComponent().getClassName());
        ServiceController<MyVpnService_new_SSL_HA> service =
                Robolectric.buildService(MyVpnService_new_SSL_HA.class, intent).create().startCommand(0, 1);
        // The TLS service works on helper.vpnThread, so the log is polled every 50 ms, about 5 s
        // at most, before the assertion.
        for (int i = 0; i < 100 && !log().contains(HIDDEN_PROTOCOL); i++) {
            Thread.sleep(50);
        }
        assertTrue(log(), log().contains(HIDDEN_PROTOCOL));
        assertFalse(helper.connected);
        // Destroying the service must end its thread; the join waits up to 10 s and the check
        // fails if it is still alive.
        service.destroy();
        helper.vpnThread.join(10000);
        assertFalse(helper.vpnThread.isAlive());
    }

    @Test
    public void oneMinuteServiceLogsInAndStopsAtHiddenRoute() throws Exception {
        start();
        settings(R.id.radio_1, "alice", "secret1");
        runOneMinute();
        String log = log();
        // (?s) lets ".*" span lines, so the settings line may sit anywhere in the log as long as
        // it ends with a newline.
        assertTrue(log, log.matches("(?s).*" + SETTINGS + "\\d+,10\\.9\\.0\\.\\d+#1500,10\\.9\\.0\\.1,local\n.*"));
        assertTrue(log, log.contains(HIDDEN_ROUTE));
        // The password must never reach the log.
        assertFalse(log, log.contains("secret1"));
        assertFalse(helper.interfaceReady);
        // The status the service last published, compared as the app holds it.
        assertEquals("015109132132", helper.lastStatus);
    }

    @Test
    public void hostWithNoAddressLeavesNoServerAndStopsService() throws Exception {
        start();
        settings(R.id.radio_1, "alice", "secret1");
        // A host with nothing before the colon, e.g. ":40123", leaves no server address; the
        // service must then stop itself and clear running.
        helper.customHost = ":" + server.port();
        MyVpnService_One_Minute service = runOneMinute();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(helper.running);
        assertTrue(helper.serviceTerminated);
    }

    @Test
    public void wrongPasswordIsRefusedWithAppsMessage() throws Exception {
        start();
        settings(R.id.radio_1, "alice", "wrong1");
        runOneMinute();
        assertTrue(ShadowToast.showedToast(REFUSED_MESSAGE));
    }

    /**
     * Logs in as MyVpnService_One_Minute.connectToServer does and runs its two relay threads on the
     * tun, with the state the service publishes once its interface is up. Returns the tunnel address.
     */
    String tunnelUp() throws Exception {
        tun = new Tun();
        MyVpnService_One_Minute service = Robolectric.buildService(MyVpnService_One_Minute.class).get();
        service.tunnelSocket = new Socket();
        // The probe must return "0" before the login is sent over the same socket.
        assertEquals("0", TunnelConnector2.probeServer("127.0.0.1", "" + server.port(), "GET", 0, service.tunnelSocket));
        String settings = TunnelConnector2.exchange("N1:alice:5", "alice", "secret1", service.tunnelSocket, helper.deviceId, helper.appVersion);
        DataInputStream in = new DataInputStream(service.tunnelSocket.getInputStream());
        // Skips one length-prefixed message after the settings (a 2-byte unsigned length, then
        // that many bytes), so the relay threads start at the message after it.
        in.readFully(new byte[in.readUnsignedShort()]);
        String[] address = settings.split(",")[1].split("#");
        service.mtuText = address[1];
        // The same Tun serves as the service's descriptor and helper's interface, and
        // protectedSocket is cleared, before onInterfaceEstablished publishes the up state.
        service.tunnelFd = helper.vpnInterface = tun;
        helper.activeSocket = service.tunnelSocket;
        helper.protectedSocket = null;
        helper.onInterfaceEstablished();
        helper.connectThread = new OneMinuteConnectThread(service, new TunnelConnector2());
        helper.startThread = new VpnStartThread(service, new TunnelConnector2());
        // connectThread is assigned before it starts, because Tun.getFileDescriptor compares the
        // calling thread with helper.connectThread.
        helper.connectThread.start();
        helper.startThread.start();
        return address[0];
    }

    /**
     * Internet checksum: adds 16-bit big-endian words, folds carries back into the low 16 bits and
     * returns the complement; len must be even, since b[i + 1] is read for each word. Over a block
     * that already holds its correct checksum it yields 0. E.g. words 0x4500 and 0x0024 sum to
     * 0x4524, giving 0xBADB.
     */
    static int checksum(byte[] b, int off, int len) {
        int sum = 0;
        for (int i = off; i < off + len; i += 2) {
            sum += ((b[i] & 255) << 8) | (b[i + 1] & 255);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return ~sum & 0xffff;
    }

    @Test
    public void pingThroughTunnelIsAnswered() throws Exception {
        start();
        byte[] p = new byte[36];
        // A 36-byte IPv4 packet: 0x45 is version 4 with a 20-byte header, bytes 2 and 3 hold total
        // length 36, byte 8 is TTL 64 and byte 9 protocol 1 (ICMP); the source is the tunnel
        // address and the destination 10.9.0.1.
        p[0] = 0x45;
        p[3] = 36;
        p[8] = 64;
        p[9] = 1;
        System.arraycopy(InetAddress.getByName(tunnelUp()).getAddress(), 0, p, 12, 4);
        System.arraycopy(InetAddress.getByName("10.9.0.1").getAddress(), 0, p, 16, 4);
        // ICMP type 8 (echo request), identifier 0x1200 and sequence 7, followed by the 8-byte
        // payload.
        p[20] = 8;
        p[24] = 0x12;
        p[27] = 7;
        System.arraycopy("pingpong".getBytes(), 0, p, 28, 8);
        // The ICMP checksum covers the 16 ICMP bytes and the IP checksum the 20 header bytes, each
        // computed while its own field is still zero.
        int c = checksum(p, 20, 16);
        p[22] = (byte) (c >> 8);
        p[23] = (byte) c;
        c = checksum(p, 0, 20);
        p[10] = (byte) (c >> 8);
        p[11] = (byte) c;

        // Writing to testOut hands the packet to the relay that reads the tun.
        tun.testOut.write(p);
        byte[] r = tun.read();
        assertEquals(36, r.length);
        // The reply must be type 0 (echo reply) with source and destination swapped, identifier,
        // sequence and payload unchanged, and both checksums valid, which is what a result of 0
        // means.
        assertEquals(0, r[20]);
        assertArrayEquals(Arrays.copyOfRange(p, 16, 20), Arrays.copyOfRange(r, 12, 16));
        assertArrayEquals(Arrays.copyOfRange(p, 12, 16), Arrays.copyOfRange(r, 16, 20));
        assertArrayEquals(Arrays.copyOfRange(p, 24, 36), Arrays.copyOfRange(r, 24, 36));
        assertEquals(0, checksum(r, 0, 20));
        assertEquals(0, checksum(r, 20, 16));
    }

    @Test
    public void switchOffEndsTunnel() throws Exception {
        start();
        tunnelUp();
        // Idles the looper so the switch shows the published up state before it is clicked.
        ShadowLooper.idleMainLooper();
        Switch vpnSwitch = activity.findViewById(R.id.mySwitch);
        assertTrue(vpnSwitch.isChecked());
        // Turning the switch off must end both relay threads, within 10 s each, set stopRequested
        // and clear activeFlag.
        vpnSwitch.performClick();
        helper.connectThread.join(10000);
        helper.startThread.join(10000);
        assertFalse(helper.connectThread.isAlive());
        assertFalse(helper.startThread.isAlive());
        assertTrue(helper.stopRequested);
        assertFalse(helper.activeFlag);
    }

    @Test
    public void networkGoingEndsTunnelAndComingBackStartsServiceAgain() throws Exception {
        start();
        tunnelUp();
        helper.deviceReceiver = null; // registered with an earlier test's application
        helper.initService(); // the service's start registers DeviceStateReceiver
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // the receiver handles connectivity changes on releases before API 22
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            // With the network gone, the receiver must close the tunnel socket, end the relay
            // thread and set errorFlag without asking for a reconnect.
            activity.sendBroadcast(change);
            ShadowLooper.idleMainLooper();
            assertTrue(helper.tunnelSocket.isClosed());
            helper.connectThread.join(10000);
            assertFalse(helper.connectThread.isAlive());
            assertTrue(helper.errorFlag);
            assertFalse(helper.autoReconnect);

            helper.cleanup(); // the service ends the session
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            activity.sendBroadcast(change);
            ShadowLooper.idleMainLooper();
            // Once the network is back, autoReconnect is set at once; after the looper advances 3
            // s the service the settings choose must be started, which is polled for about 5 s at
            // most.
            assertTrue(helper.autoReconnect);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(50);
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertEquals(helper.buildVpnIntent().getComponent(), started.getComponent());
        } finally {
            // SDK_INT is a static shared with later tests, so it is reset in finally even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
