package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvira.bdsaver.DeviceStateReceiver;
import com.jalvira.bdsaver.MainActivity;
import com.jalvira.bdsaver.MyVpnService_One_Minute;
import com.jalvira.bdsaver.MyVpnService_new_SSL_HA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's shared state and the services every screen, receiver and VPN service uses: the session
 * flags and their locks, the log file, status and toast posting on the main thread, files and
 * assets, network and device checks, and the start and stop of the VPN service.
 */
public class helper {

    // ---- locks ----
    public static final Object lock = new Object();
    public static final Object startLock = new Object();
    public static final Object stateLock = new Object();
    public static final Object stateLockObj = new Object();
    public static final Object stopLock = new Object();
    public static final Object timeLock = new Object();
    public static final Object connectLock = new Object();
    public static final Object monitorLock = new Object();

    // ---- session and service flags ----
    public static volatile boolean pendingFlag, activeFlag, errorFlag, idleFlag, screenOn, trafficFlag;
    public static volatile boolean autoReconnect = true, connectFailed, connectInProgress, connectRequested, connectStarted;
    public static volatile boolean connected, connecting, connectedToNonCellular, finished, busy, stopped, running;
    public static volatile boolean abortRequested, stopRequested, restartRequested, startPending, startTouched, serviceStarting;
    public static volatile boolean serviceActive, serviceTerminated, sessionActive, interfaceReady, networkReady;
    public static volatile boolean tunnelActive, tunnelEstablished, vpnActive, waitingForNetwork, reconnecting, freshSession;
    public static volatile boolean authFailed, countryPending, inForeground, sharedFlag, proxyEnabled, viaProxy, dualChannel;
    public static boolean altTrustFile, useHttpsConnection, hasProfiles, showNotice = true;

    // ---- settings, account and server ----
    public static String userName = "", userPassword = "", username = "", password = "", userGroup = "z";
    public static String customHost = "", customServer = "", primaryEndpoint = "", currentServers = "";
    public static String[] serverList, serverNames = new String[0], domains;
    public static String serverName = "", serverHost = "", serverAddress = "", serverValue, selectedServer, serverPortText;
    public static String currentHost = "", currentPort = "", currentServer = "", lastHost = "", lastServer = "", dynamicIp;
    public static String proxyHost = "", proxyPort = "", remoteHost = "", remotePort = "", remoteIp = "", localIp = "";
    public static String configName = "", connectionMode = "", serviceTag = "", sniOverride, headerInfo = "";
    public static String sessionId = "", sessionInfo = "", sessionToken, tunnelInfo, tunnelAddress = "", lastTunnelIp = "";
    public static String dnsServer = "", country = "", deviceName = "", networkType, keyName = "", vpnLabel = "";
    public static String lastStatus = "", statusMessage = "", statusInfo = "", pendingMessage = "", logTarget = "";
    public static String fileNameKey = "servers", authData = "0", appVersion = "0";
    public static int serverPort, serviceMode = 1, retryCount, profileIndex = -1, reconnectDelay, screenState, stateCode;
    public static int connectCount, failCount, statusCounter, authFlag = 1, deviceId;
    public static long lastConnectTime;
    public static HashMap<String, String> dnsCache = new HashMap<String, String>();

    // ---- live objects ----
    public static Context appContext;
    public static MainActivity mainActivity;
    public static Handler mainHandler = mainLooperHandler();
    public static TextView statusText, ipText, titleText, timeText;
    public static Switch vpnSwitch;
    public static Spinner serverSpinner;
    public static ArrayAdapter<String> serverAdapter;
    public static BroadcastReceiver networkReceiver, deviceReceiver;
    public static VpnService service, vpnService;
    public static ParcelFileDescriptor vpnInterface;
    public static Thread vpnThread, serviceThread, connectThread, checkThread, tunnelThread, startThread;
    public static Socket activeSocket, activeSslSocket, activePlainSocket, protectedSocket, tunnelSocket, tunnelSocket2;
    public static DatagramSocket udpSocket;
    public static HttpsURLConnection httpsConnection;

    static final int DEFAULT_PORT = 8443;
    static String verifyUrl;
    static boolean changeToVpnNeeded;
    static Thread monitorThread;
    static ConnectivityManager.NetworkCallback networkCallback;

    private static Handler mainLooperHandler() {
        try {
            return new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            return null; // plain JVM without an Android main looper
        }
    }

    /** The code's hidden strings pass through unchanged: nothing is decoded. */
    public static String protect(String s) {
        return s;
    }

    // ---- log file (the one MainActivity deletes when it exceeds 50000 bytes) ----

    public static synchronized void appendLog(String text) {
        Context c = appContext;
        if (c == null) {
            return;
        }
        File f = new File(c.getFilesDir() + protect("021089151163088150153145"));
        logTarget = f.getPath();
        try (FileWriter w = new FileWriter(f, true)) {
            w.write(text + "\n");
        } catch (Exception e) {
        }
    }

    public static void log(String text) {
        appendLog(text);
    }

    public static void logEvent(String text) {
        appendLog(text);
    }

    public static void logNotice(String text) {
        appendLog(text);
    }

    // ---- status and messages, shown on the main thread ----

    private static void onMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    private static void setText(final TextView view, final String text) {
        if (view != null) {
            onMain(() -> view.setText(text));
        }
    }

    private static void toast(final String text) {
        final Context c = appContext;
        if (c != null && text != null && !text.trim().equals("")) {
            onMain(() -> Toast.makeText(c, text, Toast.LENGTH_LONG).show());
        }
    }

    /** Broadcasts the session state to StatusReceiver: its action, a "state" and a "message" extra. */
    private static void sendStatus(String message) {
        Context c = appContext;
        if (c == null) {
            return;
        }
        Intent i = new Intent(protect("018148141146143141")).setPackage(c.getPackageName());
        i.putExtra(protect("021141153151151139152142"), (connected || interfaceReady) ? "1" : "0");
        i.putExtra(protect("016133130149130"), message);
        c.sendBroadcast(i);
    }

    public static void postStatus(String text) {
        lastStatus = text;
        setText(statusText, text);
    }

    public static void setStatusText(String text) {
        postStatus(text);
    }

    public static void showStatus(String text) {
        log(text);
        postStatus(text);
    }

    public static void setStatus(String text) {
        statusMessage = text;
        postStatus(text);
        sendStatus(text);
    }

    public static void notifyStatus(String text) {
        statusInfo = text;
        log(text);
        sendStatus(text);
    }

    /** Publishes whether the tunnel is up; with broadcast set, StatusReceiver hears of it too. */
    public static void updateState(boolean broadcast) {
        activeFlag = connected;
        if (broadcast) {
            sendStatus(lastStatus);
        }
    }

    public static void showMessage(String text) {
        setText(ipText, text);
    }

    public static void runOnUiTitle(String text) {
        setText(titleText, text);
    }

    public static void showToast(String text) {
        toast(text);
    }

    public static void showNotice(String text) {
        toast(text);
    }

    public static void postHandlerR(String text) {
        toast(text);
    }

    /** Toasts only while the main screen is in front (inForeground). */
    public static void postToastIfDebug(String text) {
        if (inForeground) {
            toast(text);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (mainActivity != null) {
            mainActivity.enabled = enabled;
        }
    }

    /** Keeps the running VPN service in the foreground with the given text. */
    public static void updateNotification(String text) {
        Service s = service != null ? service : vpnService;
        if (s == null) {
            return;
        }
        try {
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
                b = new Notification.Builder(s, "vpn");
            } else {
                b = new Notification.Builder(s);
            }
            s.startForeground(1, b.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(text).setOngoing(true).build());
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static void clearNotification() {
        Service s = service != null ? service : vpnService;
        try {
            if (s != null) {
                s.stopForeground(true);
            }
        } catch (Exception e) {
        }
    }

    // ---- files and assets ----

    public static boolean copyAsset(Context context, String assetName, File target) {
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            appendLog(e.toString());
            return false;
        }
    }

    /** Copies the server map (fileNameKey) from the assets into the files dir on the first run. */
    public static boolean copyAssetIfMissing(Context context) {
        File f = new File(context.getFilesDir(), fileNameKey);
        return f.exists() || copyAsset(context, fileNameKey, f);
    }

    /** Deletes what earlier runs left in the cache dir. */
    public static void cleanupStorageFiles() {
        File[] files = appContext == null ? null : appContext.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("helper", Context.MODE_PRIVATE);
    }

    /** Reads back the settings buildVpnIntent saved; returns how many there were (0: none). */
    public static int loadPreferences() {
        try {
            SharedPreferences p = prefs();
            userName = p.getString("userName", userName);
            userPassword = p.getString("userPassword", userPassword);
            customHost = p.getString("customHost", customHost);
            primaryEndpoint = p.getString("primaryEndpoint", primaryEndpoint);
            serverName = p.getString("serverName", serverName);
            serviceMode = p.getInt("retryLimit", serviceMode);
            proxyEnabled = p.getBoolean("serviceFlag", proxyEnabled);
            sharedFlag = p.getBoolean("sharedFlag", sharedFlag);
            return p.getAll().size();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- network and device checks ----

    private static NetworkInfo activeNetwork(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** true when a network is connected; also records its type name (for example "LTE"). */
    public static boolean isNetworkAvailable() {
        try {
            NetworkInfo ni = activeNetwork(appContext);
            if (ni == null || !ni.isConnected()) {
                return false;
            }
            String sub = ni.getSubtypeName();
            networkType = sub != null && !sub.equals("") ? sub : ni.getTypeName();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasConnection() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected(Context c) {
        NetworkInfo ni = activeNetwork(c);
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiActive(Context c) {
        WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** true when the connected network is the mobile (WAN) one. */
    public static boolean isWanConnected(Context c) {
        NetworkInfo ni = activeNetwork(c);
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** true when some VPN, this app's or another's, carries the active network. */
    public static boolean isVpnActive(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network n = cm.getActiveNetwork();
        NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isIpAddress(String s) {
        if (s == null || !s.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : s.trim().split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** The numeric address of a host name, or null when it cannot be resolved. */
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host.trim()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isTestKeysBuild() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean hasRootFiles() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    // ---- settings the services read ----

    /**
     * The tunnel server as "host:port": a custom host typed as "name@host[:port]" comes first,
     * then the primary endpoint, else this machine on the default port.
     */
    public static String defaultEndpoint() {
        String ep = primaryEndpoint != null && primaryEndpoint.indexOf(':') != -1 ? primaryEndpoint.trim() : "127.0.0.1:" + DEFAULT_PORT;
        if (customHost == null || customHost.trim().equals("")) {
            return ep;
        }
        return customHost.indexOf(':') != -1 ? customHost.trim() : customHost.trim() + ep.substring(ep.indexOf(':'));
    }

    /** Copies the form's settings to the names the services read, and builds their server list. */
    public static void setGlobalConfigs() {
        username = userName;
        password = userPassword;
        customServer = customHost;
        viaProxy = proxyEnabled;
        dualChannel = sharedFlag;
        configName = serverName == null ? "" : serverName;
        String ep = defaultEndpoint();
        // "endpoint,host": entry 0 gives the port, the rest are the hosts to connect to
        currentServers = ep + "," + ep.split(":")[0];
    }

    /** The access-code group is sent to the server as the login's client field. */
    public static void applyUserGroup() {
        authData = userGroup;
    }

    public static void setVerifyUrl(String url) {
        verifyUrl = url;
    }

    public static void setCountry(String c) {
        if (c != null && !c.trim().equals("")) {
            country = c.trim();
        }
    }

    public static void setEndpoint(String endpoint) {
        setDynamicIpInfo(endpoint);
    }

    public static void setDynamicIpInfo(String endpoint) {
        if (endpoint != null) {
            remoteIp = endpoint.split(":")[0];
            remotePort = endpoint.indexOf(':') != -1 ? endpoint.split(":")[1] : "";
        }
    }

    public static void setChangeToVpnNeeded(boolean needed) {
        changeToVpnNeeded = needed;
    }

    public static boolean hasSniOverride() {
        return sniOverride != null && !sniOverride.trim().equals("");
    }

    /** The special server list from the server map is loaded. */
    public static boolean isSpecialMode() {
        return serverList != null && serverList.length > 0;
    }

    public static boolean isRetryEnabled() {
        return autoReconnect;
    }

    /** The proxy box chose the transparent proxy. */
    public static boolean usesTransproxy() {
        return viaProxy;
    }

    public static boolean isServiceRunning() {
        return running;
    }

    // ---- start of a session ----

    /**
     * The service the settings choose: mode 2 (radio_1) runs MyVpnService_One_Minute, mode 1
     * (radio_2, the default) MyVpnService_new_SSL_HA. The settings are saved first, so that a
     * service the system restarts can load them. null when there is no context yet.
     */
    public static Intent buildVpnIntent() {
        Context c = appContext;
        if (c == null) {
            return null;
        }
        try {
            prefs().edit().putString("userName", userName).putString("userPassword", userPassword)
                    .putString("customHost", customHost).putString("primaryEndpoint", primaryEndpoint)
                    .putString("serverName", serverName).putInt("retryLimit", serviceMode)
                    .putBoolean("serviceFlag", proxyEnabled).putBoolean("sharedFlag", sharedFlag).apply();
        } catch (Exception e) {
        }
        return new Intent(c, serviceMode == 2 ? MyVpnService_One_Minute.class : MyVpnService_new_SSL_HA.class);
    }

    private static void startVpnService() {
        Intent i = buildVpnIntent();
        if (i == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(i);
        } else {
            appContext.startService(i);
        }
    }

    /** Start of MyVpnService_new_SSL_HA. */
    public static void init() {
        pendingFlag = true;
        idleFlag = false;
        vpnLabel = connectionMode;
        setGlobalConfigs();
        registerDeviceReceiver();
    }

    /** Start of MyVpnService_One_Minute. */
    public static void initService() {
        pendingFlag = true;
        idleFlag = false;
        vpnLabel = serviceTag;
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        setGlobalConfigs();
        registerDeviceReceiver();
        updateNotification(serviceTag);
    }

    /** Registers DeviceStateReceiver once for the idle-mode, connectivity and screen broadcasts it handles. */
    private static void registerDeviceReceiver() {
        if (deviceReceiver != null || appContext == null) {
            return;
        }
        IntentFilter filter = new IntentFilter("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            appContext.registerReceiver(deviceReceiver = new DeviceStateReceiver(), filter);
        } catch (Exception e) {
            deviceReceiver = null;
        }
    }

    /** Reads whether a network is up and keeps networkReady current from then on. */
    public static void initNetwork() {
        networkReady = isNetworkAvailable();
        if (networkCallback != null || appContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                networkReady = true;
            }

            @Override
            public void onLost(Network network) {
                networkReady = isNetworkAvailable();
            }
        };
        try {
            ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    public static void initTraffic() {
        trafficFlag = false;
        connectCount = 0;
        failCount = 0;
        statusCounter = 0;
    }

    public static void startSession() {
        running = true;
        sessionActive = true;
        sessionId = "" + System.currentTimeMillis();
        connecting = true;
        finished = false;
        busy = true;
    }

    public static void resetState() {
        connected = false;
        connecting = false;
        finished = false;
        busy = false;
        tunnelActive = false;
        interfaceReady = false;
        waitingForNetwork = false;
    }

    public static void onAttempt() {
        reconnecting = !freshSession;
        freshSession = false;
        connectCount++;
    }

    public static void onConnecting() {
        connecting = true;
        onAttempt();
    }

    public static void prepareConnection() {
        remoteHost = currentHost;
        remotePort = serverPortText;
    }

    public static void prepareTunnel() {
        tunnelActive = false;
    }

    public static void prepareInterface() {
        tunnelEstablished = false;
    }

    public static void afterEstablish() {
        vpnActive = vpnInterface != null;
    }

    /** The TLS service's interface is up: its channels are the ones DeviceStateReceiver ends. */
    public static void onTunnelCreated() {
        tunnelSocket = activeSslSocket;
        tunnelSocket2 = activePlainSocket;
        vpnActive = true;
    }

    public static void onInterfaceEstablished() {
        tunnelSocket = activeSocket;
        tunnelSocket2 = protectedSocket;
        vpnActive = true;
        markConnected();
        notifyConnected();
    }

    public static void markConnected() {
        activeFlag = true;
        errorFlag = false;
        trafficFlag = true;
        idleFlag = false;
    }

    /** Turns the main screen's switch on if it is off (its listener ignores it while a session runs). */
    public static void notifyConnected() {
        onMain(() -> {
            if (vpnSwitch != null && !vpnSwitch.isChecked()) {
                vpnSwitch.setChecked(true);
            }
        });
    }

    public static void tick() {
        statusCounter++;
    }

    /** Every few minutes: the state is published again, so the main screen refreshes its time. */
    public static void periodicTask() {
        updateState(true);
    }

    // ---- restarts ----

    /** After a 3 s pause a refused attempt may be made again. */
    public static void scheduleRetry() {
        if (mainHandler != null) {
            mainHandler.postDelayed(() -> {
                connectStarted = false;
                connectInProgress = false;
            }, 3000L);
        }
    }

    /** Starts the service again 3 s from now. */
    public static void scheduleStart() {
        if (mainHandler != null) {
            mainHandler.postDelayed(() -> {
                errorFlag = false;
                startVpnServiceAsync();
            }, 3000L);
        }
    }

    /** Starts the VPN service on a thread of its own, unless such a start is already under way. */
    public static void startVpnServiceAsync() {
        synchronized (startLock) {
            if (serviceStarting) {
                return;
            }
            serviceStarting = true;
        }
        new Thread(() -> {
            try {
                startVpnService();
            } catch (Exception e) {
                appendLog(e.toString());
            } finally {
                synchronized (startLock) {
                    serviceStarting = false;
                }
            }
        }, "L").start();
    }

    /**
     * Waits on monitorLock (DeviceStateReceiver wakes it on network and screen events) and starts
     * the service again when a pending session lost its network and is not running.
     */
    public static synchronized void startMonitorThread() {
        if (monitorThread != null && monitorThread.isAlive()) {
            return;
        }
        monitorThread = new Thread(() -> {
            try {
                while (true) {
                    synchronized (monitorLock) {
                        monitorLock.wait(60000L);
                    }
                    boolean restart;
                    synchronized (stateLockObj) {
                        restart = errorFlag && autoReconnect && pendingFlag;
                    }
                    if (restart && !isServiceRunning()) {
                        errorFlag = false;
                        startVpnServiceAsync();
                    }
                }
            } catch (InterruptedException e) {
            }
        }, "monitor");
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    // ---- end of a session ----

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception e) {
        }
    }

    /** Ends the login: no further attempt is made. */
    public static void resetConnection() {
        abortRequested = true;
        restartRequested = true;
    }

    /** End of the TLS service's run: its channels are closed and no session is pending any more. */
    public static void stopTunnel() {
        close(activeSslSocket);
        close(activePlainSocket);
        tunnelActive = false;
        activeFlag = false;
        pendingFlag = false;
    }

    private static void endSession() {
        pendingFlag = false;
        activeFlag = false;
        trafficFlag = false;
        idleFlag = true;
        vpnActive = false;
        close(activeSocket);
        close(protectedSocket);
        stopTunnel();
        try {
            vpnInterface.close();
        } catch (Exception e) {
        }
        vpnInterface = null;
        tunnelAddress = "";
        lastTunnelIp = "";
    }

    /** onDestroy of the TLS service. */
    public static void cleanup() {
        endSession();
        clearNotification();
        service = null;
        sendStatus(lastStatus);
    }

    /** Stops the session and both services, and turns the main screen's switch off. */
    public static void shutDownServiceAndUpdateActivity() {
        abortRequested = true;
        restartRequested = true;
        endSession();
        Context c = appContext;
        if (c != null) {
            c.stopService(new Intent(c, MyVpnService_new_SSL_HA.class));
            c.stopService(new Intent(c, MyVpnService_One_Minute.class));
        }
        sendStatus(lastStatus);
        onMain(() -> {
            if (vpnSwitch != null && vpnSwitch.isChecked()) {
                vpnSwitch.setChecked(false);
            }
        });
    }

    /** Exit from the menu. */
    public static void shutdown() {
        synchronized (stopLock) {
            stopRequested = true;
        }
        shutDownServiceAndUpdateActivity();
    }

    // ---- report ----

    /**
     * Sends a scanned account to the verify URL and returns the first line of the reply, or the
     * error's message when it cannot be sent.
     */
    public static String sendReport(String host, String port, String token) {
        HttpURLConnection c = null;
        try {
            String query = "host=" + URLEncoder.encode(host, "UTF-8") + "&port=" + URLEncoder.encode(port, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
            c = (HttpURLConnection) new URL(verifyUrl + "?" + query).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                String line = r.readLine();
                appendLog(line);
                return line;
            }
        } catch (Exception e) {
            appendLog(e.toString());
            return e.toString();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
