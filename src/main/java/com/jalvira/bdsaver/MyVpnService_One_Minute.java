/*
 * A VPN client service whose connection loop runs on a worker thread. onStartCommand starts a
 * thread that runs run(). run() splits the configured server list, chooses a server and calls
 * connectToServer repeatedly. connectToServer opens a socket that bypasses the VPN, probes and
 * authenticates against the server, and parses the comma-separated reply into tunnel address, DNS
 * and MTU. It hands these to setupTunnel, which builds the interface, then starts two connector
 * threads and waits for both to finish. State is shared through static fields of helper, with
 * flags changed under helper.lock; the servers list shrinks as servers are tried and regains a
 * server that connects.
 */
package com.jalvira.bdsaver;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import logging.text.format.core.TextBuilder;
import util.helper;

/**
 * Acts as the Android VPN service, as the Runnable of its own worker thread and as the Handler
 * callback that turns messages into toasts.
 */
public class MyVpnService_One_Minute extends VpnService implements Handler.Callback, Runnable
{
    static {
        helper.protect("028134178143169167140158171175162156158");
    }

    String ipRegex = TextBuilder.finish("069178188191229186183191231262188229186183190231229186183195231262229186187231201229186183195231229186183195231201179174", TextBuilder.start("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."));
    Pattern ipPattern = Pattern.compile(ipRegex);
    /**
     * Set to 0 in run before the loop; lets one session that ends with serverEndFlag == 1 be
     * retried once per run.
     */
    private int retryCount = 0;
    private Socket protectedSocket;
    private Handler handler;
    private PendingIntent configureIntent;
    /**
     * Replaced on each connectToServer call after the previous socket is closed, so at most one
     * tunnel socket is held; closed again in run's teardown.
     */
    Socket tunnelSocket = null;
    ParcelFileDescriptor tunnelFd = null;
    /**
     * Counts true returns from connectToServer inside run's loop; reset to 0 after a successful
     * login and on reply code 2.
     */
    private int attempt = 0;
    /**
     * Set to 0 at the start of each connectToServer call and read only after both connector
     * threads have joined.
     */
    int serverEndFlag = 0;
    /**
     * Text shown as a toast during run's teardown; cleared when the interface becomes ready and
     * again at the end of teardown.
     */
    String lastMessage = "";
    /**
     * Raw list of server strings built in run from every non-empty entry after the first;
     * pickServer removes entries, and a server that connects is added back.
     */
    private List servers;
    /**
     * Default MTU text; overwritten by the server reply when its address field carries a "#" part,
     * and always parsed with Integer.parseInt before use.
     */
    String mtuText = helper.protect("016082086081081");

    /**
     * Stores a file received over the tunnel socket, then configures and establishes the VPN
     * interface. Returns false only when establish() throws or returns null; file-transfer errors
     * are logged and do not stop the setup.
     */
    private boolean setupTunnel(String tunnelIP, String dnsServer, int mtu) {
        helper.appendLog(TextBuilder.appendPair("019112119071112119100", new StringBuilder(), tunnelIP).append(helper.protect("028125135140130137089125135140130137118")).append(dnsServer).toString());
        Builder builder = new Builder();
        TunnelConnector2 connector2 = new TunnelConnector2();
        try {
            // The file name depends on the device; the file itself arrives length-prefixed over the tunnel socket
            String fileName = helper.protect("022092152146166091145143095");
            // Each line re-tests the lowercased device name against one prefix and replaces
            // fileName on a match, so when several prefixes match, the last matching line wins.
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("019110153140140149074").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("022092152146166091145143095") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("021113153150139154147077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("033113173167187161137177174163178171112166164116") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("021108143145159152147077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("033113173167187161132167169183176171112166164116") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("021131143150150153161077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("033113173167187161155167174174177185112166164116") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016109098109068").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("028104164158178152133122133103157155107") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018111101112115071").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("030107167161181155135125136139106160158110") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016112111102068").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("028104164158178152136135126103157155107") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("021117107119107118107077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("033113173167187161141131143131142131112166164116") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018102144153137071").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("030107167161181155126168177161106160158110") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("019105147136138146074").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("031110170164184158129171160162170109163161113") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("019122122115097118114").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("028104164158178152140140133103157155107") : fileName);
            fileName = (helper.deviceName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("021125125118100120111129").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))) ? helper.protect("034116176170190164152152145164147138156115169167119") : fileName);

            // The path is the files directory's string form followed directly by fileName; no
            // separator is inserted here.
            String filePath = getApplicationContext().getFilesDir() + fileName;
            helper.appendLog(helper.protect("019109144147140100101") + filePath);
            Socket socket = tunnelSocket;
            int length = 0;
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The frame starts with a 2-byte big-endian unsigned length (0 to 65535). For
                // example, the bytes 0x01 0x00 announce 256 bytes. readFully blocks until all of
                // them arrive or throws EOFException.
                length = in.readUnsignedShort();
                byte[] tmp = new byte[length];
                in.readFully(tmp);
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(tmp);
                try
                {
                    // A failure while closing is ignored so that length still holds the number of
                    // bytes received.
                    fos.close();
                }
                catch (Exception ex)
                {
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Any read or write failure sets length to 0. This makes the check below report
                // it, the same as a frame whose prefix is zero.
                length = 0;
            }
            if (length == 0)
            {
                String message = helper.protect("108299327325317332320321326319248321331248335330327326319262262296324317313331317248330317314327327332248325327314321324317248313326316248332330337248327330248315327326332313315332248281316325321326");
                helper.appendLog(message);
                helper.postToastIfDebug(message);
            }
            helper.appendLog(helper.protect("055226212225229212225143219216226227143211222230221219208222211212211143225212227172172172173") + length);
        }
        catch (Exception e)
        {
            String trace = TextBuilder.stackTrace(new StringWriter(), e);
            TextBuilder.logPair("034177174184185101169180188179177166180169170169130", new StringBuilder(), trace);
        }
        // Interface configuration runs whether or not the file transfer succeeded.
        helper.prepareInterface();
        builder.setSession(helper.protect("030144171171162157170092144177170170161168"));
        builder.setMtu(mtu);
        // The tunnel address is assigned as a single /32 host, with a host route to itself.
        builder.addAddress(tunnelIP, 32);
        builder.addRoute(tunnelIP, 32);
        String subnetAddress = tunnelIP.split("\\.")[0] + "." + tunnelIP.split("\\.")[1] + "." + tunnelIP.split("\\.")[2] + helper.protect("013073076");
        builder.addRoute(subnetAddress, 32);
        helper.appendLog(helper.protect("028172158171175158171089162169089118089") + subnetAddress);
        builder.addRoute(dnsServer, 32);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Passing null makes the VPN follow the system's default network instead of a fixed
            // set of networks.
            builder.setUnderlyingNetworks(null);
        }
        // A prefix length of 0 turns this into a route matching every address of its family.
        builder.addRoute(helper.protect("021090088090088090088090"), 0);
        // Per-app rules go onto the builder here, before establish() reads its configuration.
        RouteConfigurator.excludeApps(builder);
        builder.addDnsServer(dnsServer);

        // Rebuild the interface only when the tunnel address changed or none is open
        if (!helper.lastTunnelIp.equalsIgnoreCase(tunnelIP) || helper.vpnInterface == null)
        {
            helper.appendLog(helper.protect("031147148141095145132146147128145147136141134"));
            try
            {
                // When vpnInterface is null this call throws, the empty catch absorbs it, and the
                // 2-second pause is skipped.
                helper.vpnInterface.close();
                helper.appendLog(helper.protect("037142183186190180185178107190192174174176190190177192183"));
                Thread.sleep(2000);
            }
            catch (Exception | Error ex)
            {
            }
            helper.vpnInterface = null;

            try
            {
                // establish() returns null when the app is not prepared for VPN use or its
                // permission was revoked; that case is handled below.
                helper.vpnInterface = builder.setConfigureIntent(configureIntent).establish();
            }
            catch (Exception e)
            {
                String trace = TextBuilder.stackTrace(new StringWriter(), e);
                String message = TextBuilder.appendPair("046202198203209194207195190192194125195190198201194193125203198210201201154", new StringBuilder(), trace).append(helper.protect("096259289302224302303308224289291291293307307224278272270224260293310297291293238238272300293289307293224306293290303303308224301303290297300293224289302292224308306313250224")).append(e.getMessage()).toString();
                helper.postToastIfDebug(message);
                return false;
            }
            catch (Error ee)
            {
                String message = helper.protect("097262292305227305306311227292294294296310310227281275273227263296313300294296241241275303296292310296227309296293306306311227304306293300303296227292305295227311309316253253227") + ee.getMessage();
                helper.postToastIfDebug(message);
                return false;
            }
            helper.appendLog(helper.protect("066236233240244233246178241205242248233246234229231233164236233240244233246178241205242248233246234229231233193194") + helper.vpnInterface);
            if (helper.vpnInterface == null)
            {
                String message = helper.protect("102271301314236314315320236301303303305319319236290284282236272305322309303305250250284312305301319305236318305302315315320236313315302309312305236301314304236320318325262236314321312312");
                helper.postToastIfDebug(message);
                return false;
            }
            // Runs only for a newly built interface, not when an existing one is reused.
            helper.onInterfaceEstablished();
        }
        else
        {
            helper.appendLog(helper.protect("028141142135089139126102142140130135128"));
        }
        // Recording the address lets a later call with the same tunnelIP reuse the open interface.
        helper.lastTunnelIp = tunnelIP;
        helper.tunnelEstablished = true;

        // interfaceReady, the cleared lastMessage and the VPN-change flag are updated together
        // under helper.lock, so readers holding the lock see them change at once.
        synchronized (helper.lock)
        {
            helper.interfaceReady = true;
            lastMessage = "";
            helper.setChangeToVpnNeeded(true);
        }
        helper.appendLog(helper.protect("052209206213217206219151214178215221206219207202204206137219206220221216219206137150154") + helper.vpnInterface);
        helper.appendLog(helper.protect("043191188195199188201133202198186194119201188202203198201188119132136") + helper.activeSocket);
        return true;
    }

    /**
     * Performs one connection attempt and the whole session that follows. A true result tells run
     * to count the attempt and loop again; false ends run's loop. Unchecked exceptions, such as a
     * badly formed reply, propagate to run's catch.
     */
    private boolean connectToServer() throws IOException, InterruptedException
    {
        serverEndFlag = 0;
        String serverPort = helper.protect("013083075");
        helper.currentPort = serverPort;
        if (helper.dynamicIp != null && !helper.dynamicIp.trim().equals("") && helper.dynamicIp.indexOf(":") != -1)
        {
            serverPort = helper.dynamicIp.split(":")[1];
            helper.currentPort = serverPort;
        }
        String server;
        // Built inside-out: the innermost TextBuilder.start("") is extended by each enclosing
        // finish call. The result is a template whose host and line-break markers are replaced
        // further down.
        String tunnelInfoStr = TextBuilder.finish("079230228243191206191231243243239206208205208250258275273267252231270274275217191250263260256259260273252250258275273267252250258275273267252",
                TextBuilder.start(TextBuilder.finish("061190234233233224222239228234233181155230224224235168220231228241224214222239237231216214222239237231216",
                TextBuilder.start(TextBuilder.finish("070206240240242253257186210251240252241246251244199173244263246253185173241242243249238257242185173239255232240257255249234",
                TextBuilder.start(TextBuilder.finish("066197231231233244248177208229242235249229235233190164233242177217215176233242191245193180178185223231248246240225",
                TextBuilder.start(TextBuilder.finish("036137171171173184188130104114119114163171188186180165",
                TextBuilder.start(TextBuilder.finish("154394424410423354374412410419425367341386420431414417417406356362355357341349396414419409420428424341387393341358357355357368341396414419363361368341429363361368341423427367363358355357350341380410408416420356359357358357357358357358341379414423410411420429356363358355357400408425423417402",
                TextBuilder.start(TextBuilder.finish("040153192196197139113172185182178181182195174172180197195189174",
                TextBuilder.start(TextBuilder.finish("040152150165113128113153165165161128130127130172180197195189174",
                TextBuilder.start(""))))))))))))))));

        // Without a custom server, the host comes from the first line of a file in the app's files
        // directory.
        if (helper.customServer == null || helper.customServer.trim().equals(""))
        {
            String serverStr;
            try
            {
                String fileName = "/" + helper.protect("031146147142145132158135174178179158142141132") + helper.protect("016079133131083");
                String path = helper.appContext.getFilesDir() + fileName;
                File fl = new File(path);
                FileInputStream fin = new FileInputStream(fl);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                // On an empty file readLine returns null. The trim below then throws, the catch
                // sets serverStr to "", and server ends up empty.
                String strLine = reader.readLine();
                reader.close();
                fin.close();
                strLine = strLine.trim();

                // A line without ":" gets a suffix appended before the split that follows.
                if (strLine.indexOf(":") == -1) strLine += helper.protect("015088086078");

                serverStr = strLine;

                helper.appendLog(helper.protect("049182183178181168194171210214215194178177168190199196220178201188200196213192160") + helper.protect("045161201206122195200122192195198191122187200190122204191206207204200122") + serverStr);
            }
            catch (Exception e)
            {
                serverStr = "";
            }
            // Keeps only the text before the first ":"; "example.org:80" yields "example.org".
            server = serverStr.split(":")[0];
        }
        else
        {
            // A custom "host:port" value overrides both the host and currentPort.
            server = helper.customServer;
            if (server.indexOf(":") != -1)
            {
                helper.currentPort = server.split(":")[1];
                server = server.split(":")[0];
            }
        }

        // The two markers in the template are replaced by the trimmed server and by CRLF, and the
        // result is stored in helper for other code to use.
        tunnelInfoStr = tunnelInfoStr.replace(helper.protect("022136149146142145146159138"), server.trim()).replace(helper.protect("019130138155153147132"), "\r\n");
        helper.tunnelInfo = tunnelInfoStr;
        helper.appendLog(TextBuilder.appendPair("022117114110113114127106107", new StringBuilder(), tunnelInfoStr).append(helper.protect("025119162168149159152150162161112")).append(helper.headerInfo).toString());

        TunnelConnector2 connector = new TunnelConnector2();
        // The previous socket is closed first so that reconnecting does not leave it open.
        TunnelConnector2.closeSocket(tunnelSocket);
        tunnelSocket = new Socket();
        if (tunnelSocket == null)
        {
            helper.showToast(helper.protect("063209247241242227235158195240240237240184158193223236158236237242158225240227223242227158241237225233227242"));
            return false;
        }
        // Binds to an ephemeral port on the wildcard address. protect() then routes this socket's
        // traffic straight to the underlying network instead of through the VPN, so the tunnel
        // does not carry its own traffic.
        tunnelSocket.bind(new InetSocketAddress(0));
        if (!protect(tunnelSocket))
        {
            helper.showToast(helper.protect("058199218215228228233149194228215222225218175149197231228233218216233222228227149219214222225218217"));
            return false;
        }
        StringBuilder connectLog = new StringBuilder();
        connectLog.append(helper.protect("037142186185185176174191180185178107133120120120120120137"));
        TextBuilder.appendTail(connectLog, helper.currentServer, "015062088062");
        helper.appendLog(connectLog.append(helper.currentPort).append(helper.protect("018096081081081081")).toString());
        helper.onConnecting();

        // Extra diagnostic toast, shown only when the user name starts with a given prefix; it
        // reports how many servers remain.
        if (helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016149134148149")))
        {
            StringBuilder serverInfo = new StringBuilder();
            serverInfo.append(servers.size());
            serverInfo.append(":");
            serverInfo.append(helper.protect("027137155168172155168086127134112086"));
            TextBuilder.appendTail(serverInfo, helper.currentServer, "024080080080080128159162164106");
            helper.postToastIfDebug(serverInfo.append(helper.currentPort).toString());
        }

        // A host name is resolved to an address first. If resolution fails, lastMessage is set and
        // the false return stops run's loop.
        if (!helper.isIpAddress(helper.currentServer))
        {
            String resolved = helper.resolveHost(helper.currentServer);

            if (resolved == null)
            {
                helper.showToast(helper.protect("042152162167142116164192185181199185116200198205116181187181189194"));
                lastMessage = helper.protect("042152162167142116164192185181199185116200198205116181187181189194");
                return false;
            }
            else
            {
                helper.showToast(helper.protect("025129148160152083121162168161151"));
                helper.currentServer = resolved;
            }
        }
        try
        {
            helper.postToastIfDebug(Integer.parseInt(new StringBuffer(helper.currentPort).reverse().toString()) + 1 + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[3]) + 1) + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[2]) + 1) + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[1]) + 1));
            helper.postToastIfDebug(Integer.parseInt(new StringBuffer(helper.currentPort).reverse().toString()) + 1 + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[3]) + 1) + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[2]) + 1) + "-" + (Integer.parseInt(helper.currentServer.split("\\.")[1]) + 1));
        }
        catch (Exception ex)
        {
            helper.showToast(helper.protect("033139176184163174171166098139176178183182124098") + ex.getMessage());
            return false;
        }

        // Sends the filled-in template over the protected socket and returns the server's first
        // reply.
        String response = TunnelConnector2.probeServer(helper.currentServer, helper.currentPort, tunnelInfoStr, 0, tunnelSocket);

        // A reply with this prefix (checked case-insensitively) is kept in lastMessage and logged.
        if (response.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018137150150147150")))
        {
            lastMessage = response;
            TextBuilder.logPair("018145151139090097", new StringBuilder(), response);
        }
        if (response.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018137150150147150")))
        {
            Socket socket = tunnelSocket;
            DataOutputStream out = null;
            try
            {
                // Send an empty frame before dropping the connection
                out = new DataOutputStream(socket.getOutputStream());
                // A zero length matches the 2-byte length framing read in setupTunnel. Closing the
                // stream also closes the socket, and errors are ignored because the socket is
                // closed next anyway.
                out.writeShort(0);
                out.close();
            }
            catch (Exception ex)
            {
            }
            TunnelConnector2.closeSocket(socket);
            // In transproxy mode the next server is drawn from the pool, and an empty pool returns
            // false. Otherwise the current server becomes the session token, goes back into the
            // pool and sets the flag, followed by a 4-second pause.
            if (helper.usesTransproxy())
            {

                if (pickServer() == 0)
                {
                    return false;
                }
            }
            else
            {
                helper.sessionToken = helper.currentServer;
                servers.add(helper.currentServer);
                synchronized (helper.lock)
                {
                    helper.connectedToNonCellular = true;
                }
                Thread.sleep(4000);
            }

            return true;
        }

        Random random = new Random();
        // nextInt(600000) yields 0 to 599999, so duration ranges from 5 to 600004.
        int duration = random.nextInt(600000) + 5;
        // Format is "<millis>:<user>:<duration>", for example "123:user1:4000"; the value is sent
        // in the exchange below.
        helper.sessionInfo = System.currentTimeMillis() + ":" + helper.userName + ":" + duration;
        helper.appendLog(helper.protect("060219231230225220219231230225220219231230225220219231230225220219231230225220219231230225220152181152") + helper.sessionInfo);
        helper.setStatus(helper.protect("036137189188176173182188177171169188177182175118118118"));
        StringBuilder sb = new StringBuilder();
        sb.append(helper.protect("040146198197185182191197186180178197186191184113139113126126143"));
        TextBuilder.appendTail(sb, helper.userName, "013085085");
        TextBuilder.logTail(sb, "***", "028117102102102102102102102102102102102");

        // Credentials shorter than 3 non-blank characters are rejected before anything is sent.
        if (helper.userName == null || helper.userName.trim().length() < 3 || helper.password == null || helper.password.trim().length() < 3)
        {
            lastMessage = TextBuilder.combine("054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141");
            return false;
        }

        // Sends "N" plus sessionInfo together with the credentials, device id and app version over
        // the same socket, and returns the server's reply.
        response = TunnelConnector2.exchange(TextBuilder.start("N").append(helper.sessionInfo).toString(), helper.userName, helper.password, tunnelSocket, helper.deviceId, helper.appVersion);
        // Line breaks are removed so the later prefix tests and comma splits see a single line.
        // "\r\n\r\n" goes first, then "\r\n", then lone "\n".
        response = response.replace("\r\n\r\n", "");
        response = response.replace("\r\n", "");
        response = response.replace("\n", "");
        helper.appendLog(helper.protect("018145151139092097") + response);
        if (response.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018137150150147150")))
        {
            TextBuilder.logPair("018145151139093097", new StringBuilder(), response);
            lastMessage = response;
            return pickServer() != 0;
        }
        // A reply with this prefix carries a numeric code after its first ":"; "...:3" gives 3. A
        // non-numeric code throws NumberFormatException, which reaches run's catch.
        if (response.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("025148168167155146153148156159109")))
        {

            helper.appendLog(helper.protect("018145151139156097") + response);
            int code = Integer.parseInt(response.trim().split(":")[1]);
            // Codes 1, 5 and 6 stop the loop. Code 2 waits 5 s and returns true with the same
            // server. Code 3 switches to another server. Codes 4, 7 and any other value reach the
            // return false below.
            if (code == 1)
            {
                lastMessage = TextBuilder.combine("052190220206219137178173137152137185202220220224216219205137178215223202213210205137138", "052190220206219137178173137152137185202220220224216219205137178215223202213210205137138", "052190220206219137178173137152137185202220220224216219205137178215223202213210205137138");
                return false;
            }
            else if (code == 2)
            {
                lastMessage = TextBuilder.join("033134151146142139133131150135098142145137139144", "091251300295291288282280299284215259294286288293241215248291297284280283304215291294286286284283288293215285297294292215280293294299287284297215283284301288282284216");

                Thread.sleep(5000);
                // Resetting attempt means only run's totalAttempts counter limits how often this
                // code repeats.
                attempt = 0;
                return true;
            }
            else if (code == 3)
            {
                lastMessage = TextBuilder.join("027137123136140123136149124139130130", "027137155168172155168086124171162162");
                return pickServer() != 0;
            }
            else if (code == 4)
            {
                lastMessage = TextBuilder.combine("058201202195149186199199196199149175149197225218214232218149216228227233214216233149182217226222227", "024132133126080117130130127130", "058201202195149186199199196199149175149197225218214232218149216228227233214216233149182217226222227");
            }
            else if (code == 5)
            {
                lastMessage = TextBuilder.combine("055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157", "055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157", "055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157");
                return false;
            }
            else if (code == 6)
            {
                lastMessage = TextBuilder.join("094278300306221286303290221306304294299292221268297289221307290303304294300299235221269297290286304290221306301289286305290221297286305290304305221307290303304294300299235", "099287309315230295312299230315313303308301230277306298230316299312313303309308244230278306299295313299230315310298295314299230314309230306295314299313314230316299312313303309308244");
                return false;
            }
            else if (code == 7)
            {
                lastMessage = TextBuilder.join("082254276282279197262264264276282275281197270280197263273276264272266265197267276279197280270274282273281262275270276282280197282280262268266211211", "081251273279276194259261261273279272278194267277194260270273261269263262194264273276194277267271279270278259272267273279277194279277259265263208");
            }
            return false;
        }
        helper.setStatus(helper.protect("042166185187189199200185198189194187116152185202189183185130130130"));
        String portStr = response.split(",")[0];
        String ipPort = response.split(",")[1];
        String note = response.split(",")[3];
        // The note is shown at most once while showNotice is set, and only when it is longer than
        // 3 characters.
        if (helper.showNotice && note != null && note.trim().length() > 3)
        {
            helper.showNotice = false;
            helper.postToastIfDebug(helper.protect("043152186186198204197203119156207199192201208119187184203188119145119") + note);
        }
        // Adding the working server back to the pool lets run prefer it through sessionToken the
        // next time.
        helper.sessionToken = helper.currentServer;
        servers.add(helper.currentServer);

        helper.activeSocket = tunnelSocket;
        helper.protectedSocket = protectedSocket;
        attempt = 0;
        String[] ipPartData = ipPort.split("#");
        String tunnelIP = ipPort;
        String dns = helper.protect("021098088098088098088098");
        if (ipPartData != null && ipPartData.length == 2)
        {
            mtuText = ipPartData[1].trim();
            tunnelIP = ipPartData[0].trim();
            dns = response.split(",")[2];
        }
        helper.appendLog(helper.protect("022160156144152147145106106") + tunnelSocket);
        helper.appendLog(helper.protect("024163159147155150148098109109") + protectedSocket);
        StringBuilder tunnelLog = TextBuilder.appendPair("018145151139086097", new StringBuilder(), response);
        tunnelLog.append(helper.protect("022077124123077103077136077"));
        tunnelLog.append(tunnelIP);
        tunnelLog.append(helper.protect("015062062062"));
        TextBuilder.appendTail(tunnelLog, helper.currentServer, "013059059");
        TextBuilder.logTail(tunnelLog, mtuText, "013059120");

        // mtuText must parse as an int; it is passed as the interface MTU.
        if (!setupTunnel(tunnelIP, dns, Integer.parseInt(mtuText)))
        {
            helper.showToast(helper.protect("061209203201155222234233225228226155224237237234237169203231238155237224221234234239155232234221228231224"));
            helper.appendLog(helper.protect("100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233"));
            return false;
        }
        try
        {
            // tunnelFd refers to the same descriptor object that helper holds.
            tunnelFd = helper.vpnInterface;
        }
        catch (Exception ex)
        {
            String s = TextBuilder.stackTrace(TextBuilder.newWriter("066218212210164231243242234237235164233246246243246178212240233229247233164246233230243243248164241243230237240233", "100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233"), ex);
            TextBuilder.logPair("040179182183192195113197185195182178181113196197178195197113142", new StringBuilder(), s);
            return false;
        }
        catch (Error ex)
        {
            StringWriter writer = TextBuilder.newWriter("072230224222176211255254246249247261258241260249255254176245258258255258190224252259176258245242255255260176253255242249252245", "100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233");
            ex.printStackTrace(new PrintWriter(writer));
            String s = writer.toString();
            TextBuilder.logPair("042182185186195198116200188198185181184116199200181198200134116145", new StringBuilder(), s);
            return false;
        }
        helper.setStatus(helper.protect("013106137"));
        // Both threads receive this service and the same connector. Because of the joins below,
        // this call returns only after the whole session has ended.
        helper.connectThread = new OneMinuteConnectThread(this, connector);
        helper.startThread = new VpnStartThread(this, connector);
        helper.startThread.setPriority(Thread.MAX_PRIORITY);
        helper.connectThread.setPriority(Thread.NORM_PRIORITY);
        helper.connectThread.start();
        helper.startThread.start();
        helper.connectThread.join();
        helper.startThread.join();
        helper.appendLog(helper.protect("028125162172156168167167158156173158157"));

        // serverEndFlag was reset at the top of this call, so a 1 here comes from this session's
        // threads. It earns one retry per run with a 4 s pause; a second occurrence returns false
        // and ends the loop.
        if (serverEndFlag == 1)
        {
            if (retryCount == 0)
            {
                retryCount += 1;
                Thread.sleep(4000);
                return true;
            }
            else
            {
                return false;
            }
        }

        // A session that ends without the flag returns true, so run's loop reconnects.
        return true;
    }

    /**
     * synchronized on the service instance, so a thread started by a later onStartCommand waits
     * until the previous thread has left run.
     */
    @Override
    public synchronized void run()
    {
        // The label lets the empty-pool case jump straight to the teardown after the catch.
        runBody:
        try
        {
            helper.appendLog(helper.protect("019151153084153156149"));
            // Gives this worker thread a Looper. A thread that already has one throws here, which
            // the catch turns into the teardown path.
            Looper.prepare();
            // Shared run-state flags are reset under helper.lock before any connection work
            // starts.
            synchronized (helper.lock)
            {
                helper.serviceTerminated = false;
                helper.restartRequested = false;
                helper.running = true;
                lastMessage = "";
                helper.connectedToNonCellular = false;
                helper.setChangeToVpnNeeded(false);
            }

            helper.appendLog(helper.protect("040185182189193182195127164150163167150163176157154164165142142") + helper.currentServers);
            String[] serversArr = helper.currentServers.split(",");
            servers = new ArrayList();
            helper.dynamicIp = serversArr[0];

            helper.setDynamicIpInfo(helper.dynamicIp);
            for (int i = 1; i < serversArr.length; i++)
                if (serversArr[i] != null && !serversArr[i].trim().equals(""))
                    servers.add(serversArr[i]);

            helper.appendLog(helper.protect("040185182189193182195127164150163167150163176157154164165142142") + servers.size());

            int result = 0;
            // The last server that connected is preferred if it is still in the pool; it is
            // removed so pickServer cannot draw it again.
            if (helper.sessionToken != null && !helper.sessionToken.equals("") && servers.contains(helper.sessionToken))
            {
                helper.currentServer = helper.sessionToken;
                servers.remove(helper.currentServer);
                helper.appendLog(helper.protect("073232230220225218179223212230231179230216223216214231216215179230216229233216229193193193193193193193193193193193193193193193"));
                result = 1;
            }
            else
            {
                result = pickServer();
            }

            if (result == 0)
            {
                helper.showToast(helper.protect("070208238251173251252257173240252251251242240257173257252173256242255259242255187173221249242238256242173255242257255262187"));
                // The teardown after the catch still runs.
                break runBody;
            }

            helper.appendLog(helper.protect("031147142147128139095146132145149132145124095") + helper.currentServers);
            retryCount = 0;

            helper.setGlobalConfigs();
            attempt = 0;
            int totalAttempts = 0;

            // The loop ends after 6 true returns from connectToServer or 10 iterations, whichever
            // comes first. attempt can be reset to 0 inside connectToServer, and only totalAttempts
            // bounds the loop then.
            while (attempt < 6 && totalAttempts != 10)
            {
                totalAttempts += 1;
                // A restart request is checked before each attempt and ends the loop without
                // connecting.
                if (helper.restartRequested) break;

                helper.appendLog(helper.protect("046160204203203194192209198203196139139139125125190209209194202205154155125") + attempt);

                if (connectToServer())
                {

                    // The toast is skipped on the first attempt, for an empty message, and for
                    // messages starting with either of two prefixes; the second prefix is the same
                    // text that code 3 stores.
                    if (lastMessage != null && !lastMessage.trim().equals("") && !lastMessage.startsWith(helper.protect("033134183178174171165163182167098142177169171176")) && !lastMessage.startsWith(helper.protect("027137155168172155168086124171162162")))
                    {

                        if (attempt != 0)
                        {
                            helper.showToast(lastMessage + helper.protect("013059118") + attempt + helper.protect("016080086065126"));
                        }
                    }
                    attempt++;
                }
                else
                {
                    // Any false return ends the loop.
                    synchronized (helper.lock)
                    {
                        if (!helper.interfaceReady)
                        {
                            boolean stillRunning = helper.running;
                        }
                    }
                    break;
                }

            }

            // Runs only when the loop exits normally; in transproxy mode the teardown below calls
            // it a second time.
            helper.shutDownServiceAndUpdateActivity();
        }
        catch (Exception e)
        {
            helper.appendLog(helper.protect("016104144149065") + e.toString());
        }

        // Reached after the loop, after an empty server pool and after an exception in the try
        // block, so the teardown below runs on every exit path.
        helper.appendLog(helper.protect("021111162147158147152145"));
        // Teardown: closes the socket, stops the service and shows lastMessage before it is
        // cleared further down.
        TunnelConnector2.closeSocket(tunnelSocket);
        stopSelf();
        helper.showToast(lastMessage);
        synchronized (helper.lock)
        {
            helper.serviceTerminated = true;
        }

        helper.setStatus(helper.protect("015109132132"));
        // Without transproxy, only the flag is set; with transproxy, the shutdown routine runs
        // instead.
        if (!helper.usesTransproxy())
        {
            synchronized (helper.lock)
            {
                helper.connectedToNonCellular = true;
            }
        }
        else
        {

            helper.shutDownServiceAndUpdateActivity();

        }
        helper.appendLog(helper.protect("045194191198202191204136173157162159158175166159185157169168168151151152") + helper.connectedToNonCellular);
        // Final flag reset under helper.lock, leaving the service marked as not running and the
        // interface as not ready.
        synchronized (helper.lock)
        {
            helper.serviceTerminated = true;
            helper.interfaceReady = false;
            helper.running = false;
            lastMessage = "";
            helper.sessionActive = false;
            helper.setChangeToVpnNeeded(true);
        }
        try
        {
            // A null interface makes this throw; the exception is ignored and the field is then
            // cleared.
            helper.vpnInterface.close();
        }
        catch (Exception | Error ex)
        {
        }

        helper.vpnInterface = null;

        synchronized (helper.lock)
        {
            helper.serviceActive = false;
        }
    }

    // Moves a random server from the list into currentServer; returns 0 when none is left
    private int pickServer()
    {
        int servSize = servers.size();
        if (servSize == 0)
        {
            helper.appendLog(helper.protect("015078078075") + servers.size());
            return 0;
        }

        Random random = new Random();
        // nextInt(servSize) returns 0 to servSize-1, so a pool of 3 gives index 0, 1 or 2. A drawn
        // server stays out of the pool until connectToServer adds it back.
        int index = random.nextInt(servSize);
        helper.currentServer = (String) servers.get(index);
        servers.remove(index);

        return 1;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // message.what is passed as a string resource id to Toast.makeText. Both branches return
        // true.
        if (message != null)
        {
            Toast.makeText(this, message.what, Toast.LENGTH_SHORT).show();
            return true;
        }
        return true;
    }


    @Override
    public void onDestroy()
    {
        // Interrupting the worker makes the sleep and join calls in connectToServer throw
        // InterruptedException. That reaches run's catch and then its teardown.
        if (helper.serviceThread != null)
        {
            helper.serviceThread.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Publishes this instance and its tag through helper before the worker thread starts, so
        // the worker finds them already set.
        helper.serviceTag = helper.protect("015109140131");
        helper.vpnService = this;
        helper.vpnService = this;
        helper.initService();
        helper.appendLog(helper.protect("036184186117183182155188169186188139183181181169182172"));
        // The Handler is created once and reused on later start commands.
        if (handler == null)
        {
            handler = new Handler(this);
        }
        // Any previous worker is interrupted. Because run is synchronized, the new thread started
        // below waits until the old one has left run.
        if (helper.serviceThread != null)
        {
            helper.serviceThread.interrupt();
        }
        helper.serviceThread = new Thread(this, helper.protect("027131175140166164138158168155151154"));
        helper.serviceThread.start();
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // method again with a null intent.
        return START_STICKY;
    }
}
