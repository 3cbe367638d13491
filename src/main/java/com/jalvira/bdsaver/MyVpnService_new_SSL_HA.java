/*
 * Runs a VPN service that signs in to a remote server over a TLS socket, with an optional second
 * socket when helper.dualChannel is set, builds the Android tun interface from the server's reply
 * and then hands the sockets to tunnel threads. onStartCommand starts a worker thread whose run()
 * builds the host list from helper.currentServers and calls connect() in a loop. connect()
 * resolves the host, opens the socket through openTlsSocket or openHttpsSocket, sends the request,
 * a token and the credentials, and on success calls establishVpn and blocks until the tunnel
 * threads end. Most state is shared through static fields on helper, guarded by helper.lock and
 * helper.stopLock, while the instance fields hosts, lastMessage, attempt and mtuText carry state
 * from one connect() call to the next. pickNextHost and loadHostList use up and refill hosts so
 * failed servers can be replaced.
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.TextBuilder;
import util.helper;

/**
 * A VpnService that is also the Handler.Callback for the Handler created in onStartCommand, which
 * shows toasts, and the Runnable run by helper.vpnThread.
 */
public class MyVpnService_new_SSL_HA extends VpnService
        implements Handler.Callback, Runnable {
    static {
        helper.protect("028134178143169167140158171175162156158");
    }
    /**
     * Main channel to the server. Every request, token and credential exchange in connect() goes
     * over it, and after a successful sign-in it is published as helper.activeSslSocket.
     */
    SSLSocket sslSocket;
    /**
     * Second channel, used only when helper.dualChannel is true. It receives the same request and
     * a "C"-prefixed token, and is published as helper.activePlainSocket.
     */
    Socket plainSocket;
    /**
     * Counts sign-in replies with refusal code 3 over the whole life of this service instance.
     * connect() gives up when it reaches 20.
     */
    private int hostRotationCount = 0;
    long tickCount;
    /**
     * Candidate hosts not yet tried, as raw strings from helper.currentServers. pickNextHost
     * removes entries at random. connect() adds the current host back after a success or when
     * retry is disabled, so that host can be tried again.
     */
    private List hosts;
    private Handler handler;
    private PendingIntent configureIntent;
    /**
     * Pattern text built by TextBuilder. Its readable part matches three dotted octets of 0 to
     * 255, each followed by a dot, such as "192.168.1.".
     */
    String ipPattern = TextBuilder.concat("069178188191229186183191231262188229186183190231229186183195231262229186187231201229186183195231229186183195231201179174", TextBuilder.build("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."));

    /**
     * Makes one full connection attempt and returns true when run() should try again (attempt++
     * and loop) or false when the session should end. On success it does not return until the
     * tunnel threads finish.
     */
    private boolean connect()
            throws InterruptedException, SocketException, UnknownHostException {
        helper.protect("033185185185112175177188188171174163112177180169");
        // Cleared on every attempt so that the check after the tunnel threads join only sees a
        // value set during this session.
        serverEndFlag = 0;
        // Default port text, replaced by the part after the first colon of primaryEndpoint when
        // one is present: "h:8443" gives "8443". A custom host with a port overrides this again
        // below.
        helper.serverPortText = helper.protect("015082082081");
        if ((helper.primaryEndpoint != null) && (!helper.primaryEndpoint.trim().equals("")) && (helper.primaryEndpoint.indexOf(":") != -1)) {
            helper.serverPortText = helper.primaryEndpoint.split(":")[1];
        }
        String request = TextBuilder.concat("079230228243191206191231243243239206208205208250258275273267252231270274275217191250263260256259260273252250258275273267252250258275273267252",
                TextBuilder.build(TextBuilder.concat("061190234233233224222239228234233181155230224224235168220231228241224214222239237231216214222239237231216",
                TextBuilder.build(TextBuilder.concat("070206240240242253257186210251240252241246251244199173244263246253185173241242243249238257242185173239255232240257255249234",
                TextBuilder.build(TextBuilder.concat("066197231231233244248177208229242235249229235233190164233242177217215176233242191245193180178185223231248246240225",
                TextBuilder.build(TextBuilder.concat("036137171171173184188130104114119114163171188186180165",
                TextBuilder.build(TextBuilder.concat("154394424410423354374412410419425367341386420431414417417406356362355357341349396414419409420428424341387393341358357355357368341396414419363361368341429363361368341423427367363358355357350341380410408416420356359357358357357358357358341379414423410411420429356363358355357400408425423417402",
                TextBuilder.build(TextBuilder.concat("040153192196197139113172185182178181182195174172180197195189174",
                TextBuilder.build(TextBuilder.concat("040152150165113128113153165165161128130127130172180197195189174",
                TextBuilder.build(""))))))))))))))));
        String serverHost;
        // A non-blank customHost takes precedence over the default endpoint. "h:8080" yields host
        // "h" and port text "8080".
        if ((helper.customHost != null) && (!helper.customHost.trim().equals(""))) {
            serverHost = helper.customHost;
            if (serverHost.indexOf(":") != -1) {
                helper.serverPortText = serverHost.split(":")[1];
                serverHost = serverHost.split(":")[0];
            }
            // One specific custom host name is swapped for a fixed replacement, and a status
            // notice is shown first.
            if (serverHost.equalsIgnoreCase(helper.protect("021152143149139088147152"))) {
                helper.notifyStatus(helper.protect("070209252250238246251199173251242248238187246251173186173209219224173225258251251242249173252259242255173226209221173194192"));
                serverHost = helper.protect("025160162152097154162169097148152");
            }
        } else {
            // Without a custom host, the host part of helper.defaultEndpoint() is used. One
            // specific value maps to an empty host.
            serverHost = helper.defaultEndpoint().split(":")[0];
            if (serverHost.equalsIgnoreCase(helper.protect("025161162155162166167097150162160"))) {
                serverHost = "";
            }
        }
        // Replaces the host placeholder with the trimmed host and the second placeholder with
        // CRLF, so the template becomes a multi-line request.
        request = request.replace(helper.protect("022136149146142145146159138"), serverHost.trim()).replace(helper.protect("019130138155153147132"), "\r\n");
        helper.log(TextBuilder.appendTo("022117114110113114127106107", new StringBuilder(), request).append(helper.protect("025119162168149159152150162161112")).append(helper.dualChannel).toString());
        // One SocketTunnel instance is created per attempt and shared later by every tunnel thread
        // started on success.
        SocketTunnel tunnel = new SocketTunnel();
        helper.serverName = serverHost.trim();
        TextBuilder.logBuilder(new StringBuilder().append(helper.protect("039182179186190179192124148143156145167173150157161162110139")), helper.serverName);
        // A non-numeric port text throws NumberFormatException out of connect(). run() catches it,
        // which ends the session.
        helper.serverPort = Integer.parseInt(helper.serverPortText);
        helper.prepareConnection();

        // A host name is resolved here with InetAddress.getByName. A failed lookup throws
        // UnknownHostException, which run() catches and which ends the session.
        if (!helper.isIpAddress(helper.currentHost)) {
            String resolvedIp = InetAddress.getByName(helper.currentHost).getHostAddress();
            if (resolvedIp == null) {
                helper.showStatus(helper.protect("042152162167142116164192185181199185116200198205116181187181189194"));
                lastMessage = helper.protect("042152162167142116164192185181199185116200198205116181187181189194");
                return false;
            }
            helper.showStatus(helper.protect("025129148160152083121162168161151"));
            helper.currentHost = resolvedIp;
        }
        // From here on serverAddress holds the numeric address, and the socket open methods
        // receive it as serverIp.
        helper.serverAddress = helper.currentHost;
        try {
            helper.notifyStatus(Integer.parseInt(new StringBuffer("" + helper.serverPortText).reverse().toString()) + 1 + "-" + (Integer.parseInt(helper.serverAddress.split("\\.")[3]) + 1) + "-" + (Integer.parseInt(helper.serverAddress.split("\\.")[2]) + 1) + "-" + (Integer.parseInt(helper.serverAddress.split("\\.")[1]) + 1));
        } catch (Exception ee) {
            ee.printStackTrace();
            helper.showStatus(helper.protect("033139176184163174171166098139176178183182124098") + ee.getMessage());
            return false;
        }
        helper.log(helper.protect("042116188185192196185198130156149179149160164162116134116145145116") + helper.useHttpsConnection);
        // Chooses how the main socket is opened: through HttpsURLConnection when
        // useHttpsConnection is true, otherwise through a directly protected TLS socket. Both
        // return null on failure and may set lastMessage.
        if (helper.useHttpsConnection) {
            sslSocket = openHttpsSocket(helper.serverPort, helper.serverAddress, helper.serverName);
        } else {
            sslSocket = openTlsSocket(helper.serverPort, helper.serverAddress, helper.serverName);
        }
        if (sslSocket == null) {
            // Connect failed: close both channels and let the caller retry
            if (lastMessage.length() < 3) {
                // A generic message is used only when the open method left lastMessage shorter
                // than 3 characters, so a more specific reason is kept.
                lastMessage = TextBuilder.select("031146164179180175095133160168171164163095096", "031146164179180175095133160168171164163095096", "031146164179180175095133160168171164163095096");
            }
            SocketTunnel.sendEndMarker(sslSocket);
            if (helper.dualChannel) {
                SocketTunnel.sendEndMarker(plainSocket);
            }
            // With retry enabled, the next random host becomes currentHost. When the list is
            // empty, the method waits 5 s and refills it from currentServers. Either way the
            // method returns true.
            if (helper.isRetryEnabled()) {
                if (pickNextHost() == 0) {
                    Thread.sleep(5000L);
                    loadHostList();
                    return true;
                }
            } else {
                // With retry disabled, the failed host is remembered as lastHost and put back into
                // hosts, stopped is raised under helper.lock, and after 4 s run() is told to try
                // again.
                helper.lastHost = helper.currentHost;
                hosts.add(helper.currentHost);
                synchronized (helper.lock) {
                    helper.stopped = true;
                }
                Thread.sleep(4000L);
            }
            return true;
        }
        // A 7 s read timeout limits each reply during the sign-in exchange. It is set to 0 after a
        // successful sign-in.
        sslSocket.setTcpNoDelay(true);
        sslSocket.setSoTimeout(7000);
        StringBuilder buf = new StringBuilder();
        buf.append(helper.protect("037142186185185176174191180185178107133120120120120120137"));
        TextBuilder.appendValue(buf, helper.currentHost, "015062088062");
        TextBuilder.appendTail(buf, helper.serverPortText, "018096081081081081");
        String sendResult;
        String plainResult = "";

        // Through a proxy, commands name proxyHost with mode 1. Otherwise they name currentHost
        // with mode 0. With dualChannel the same request also goes to the second socket.
        if (helper.viaProxy) {
            helper.log(helper.protect("037160190180185178107155189186195196107158176189193176189"));
            // Extra status showing the number of remaining hosts and the proxy endpoint, only for
            // usernames starting with one fixed prefix compared in a fixed locale.
            if (helper.username.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016149134148149"))) {
                StringBuilder info = new StringBuilder();
                info.append(hosts.size());
                info.append(":");
                info.append(helper.protect("027137155168172155168086127134112086"));
                TextBuilder.appendValue(info, helper.proxyHost, "024080080080080128159162164106");
                helper.notifyStatus(info.append(helper.proxyPort).toString());
            }

            sendResult = SocketTunnel.sendCommand(helper.proxyHost, request, 1, sslSocket);
            if (helper.dualChannel)
                plainResult = SocketTunnel.sendCommand(helper.proxyHost, request, 1, plainSocket);
        } else {
            // Same extra status as on the proxy path, but showing currentHost and the port text.
            if (helper.username.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016149134148149"))) {
                StringBuilder info = new StringBuilder();
                info.append(hosts.size());
                info.append(":");
                info.append(helper.protect("027137155168172155168086127134112086"));
                TextBuilder.appendValue(info, helper.currentHost, "024080080080080128159162164106");
                helper.notifyStatus(info.append(helper.serverPortText).toString());
            }
            // Second resolution through helper.resolveHost. A null result ends the session with
            // false, unlike the retrying paths.
            if (!helper.isIpAddress(helper.currentHost)) {
                String resolvedIp = helper.resolveHost(helper.currentHost);
                if (resolvedIp == null) {
                    helper.showStatus(helper.protect("042152162167142116164192185181199185116200198205116181187181189194"));
                    return false;
                }
                helper.showStatus(helper.protect("025129148160152083121162168161151"));
                helper.currentHost = resolvedIp;
            }
            sendResult = SocketTunnel.sendCommand(helper.currentHost, request, 0, sslSocket);
            if (helper.dualChannel)
                plainResult = SocketTunnel.sendCommand(helper.currentHost, request, 0, plainSocket);
        }

        // A reply starting with the error prefix is kept in lastMessage. sendResult is checked
        // after plainResult, so its text wins when both channels fail.
        if (plainResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                startsWith(helper.protect("018137150150147150"))) {
            lastMessage = plainResult;
            TextBuilder.logAppended("018145151139090097", new StringBuilder(), plainResult);
        }
        if (sendResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                startsWith(helper.protect("018137150150147150"))) {
            lastMessage = sendResult;
            TextBuilder.logAppended("018145151139090097", new StringBuilder(), sendResult);
        }
        // The token stage runs only when neither reply starts with the error prefix. Otherwise
        // control drops to the failure handling after this block.
        if (!plainResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018137150150147150"))
                && !sendResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("018137150150147150"))) {
            Random r = new Random();
            // randomPart is in the range 5 to 600004. Random.nextInt(600000) gives 0 to 599999,
            // and 5 is added.
            int randomPart = r.nextInt(600000) + 5;

            // Token layout is "millis:username:random", for example "123:u1:42". The same token is
            // sent on the second channel and in the sign-in request.
            String token = (System.currentTimeMillis() + ":" + helper.username + ":" + randomPart);
            TextBuilder.logAppended("060219231230225220219231230225220219231230225220219231230225220219231230225220219231230225220152181152", new StringBuilder(), token);

            if (helper.dualChannel) {
                // On the second channel the token gets a "C" prefix. A result of -1 is treated as
                // a failed channel.
                int plainTokenResult = SocketTunnel.sendToken(TextBuilder.prefix("C", token), plainSocket);
                helper.log(helper.protect("027168155170174168155170174086115086") + plainTokenResult);
                // Sends end markers on both sockets. Unlike the other failure paths, an empty host
                // list with retry enabled returns false here and ends the session instead of
                // refilling.
                if (plainTokenResult == -1) {
                    SocketTunnel.sendEndMarker(sslSocket);
                    SocketTunnel.sendEndMarker(plainSocket);
                    if (helper.isRetryEnabled()) {
                        if (pickNextHost() == 0) {
                            return false;
                        }
                    } else {
                        helper.lastHost = helper.currentHost;
                        hosts.add(helper.currentHost);
                        synchronized (helper.lock) {
                            helper.stopped = true;
                        }
                        Thread.sleep(4000L);
                    }
                    return true;
                }
            }
            helper.setStatusText(helper.protect("036137189188176173182188177171169188177182175118118118"));
            buf = new StringBuilder();
            buf.append(helper.protect("040146198197185182191197186180178197186191184113139113126126143"));
            TextBuilder.appendValue(buf, helper.username, "013085085");
            TextBuilder.appendTail(buf, helper.password, "028117102102102102102102102102102102102");
            // Credentials shorter than 3 trimmed characters, or null, end the session before the
            // sign-in request is sent. The token has already gone out by then.
            if ((helper.username == null) || (helper.username.trim().length() < 3)) {
                lastMessage = TextBuilder.select("054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141");
                return false;
            }
            if ((helper.password == null) || (helper.password.trim().length() < 3)) {
                lastMessage = TextBuilder.select("054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141", "054185213223223213218211140140193223209222140181176140155140188205223223227219222208140141");
                return false;
            }
            String authResult;
            // The sign-in request always goes over sslSocket. The token prefix is "P" with
            // dualChannel and "N" without it.
            if (helper.dualChannel) {
                authResult = SocketTunnel.sendRequest(TextBuilder.joinAll(new StringBuilder(), "P", token), helper.username, helper.password, sslSocket, helper.authFlag, helper.authData);
            } else {
                authResult = SocketTunnel.sendRequest(TextBuilder.joinAll(new StringBuilder(), "N", token), helper.username, helper.password, sslSocket, helper.authFlag, helper.authData);
            }
            // Removes every CRLF and LF so that the prefix tests and the comma split below see a
            // single line.
            authResult = authResult.replace("\r\n\r\n", "").replace("\r\n", "").replace("\n", "");
            helper.log(helper.protect("018145151139092097") + authResult);
            // An error reply is kept as lastMessage and leads to another try with the next host.
            // When the list is empty, the method waits 5 s and refills it. It returns true either
            // way.
            if (authResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("018137150150147150"))) {
                TextBuilder.logAppended("018145151139093097", new StringBuilder(), authResult);
                lastMessage = authResult;
                if (pickNextHost() == 0) {
                    helper.log(helper.protect("037158176189193176189107177180185180190179176175107120124"));
                    Thread.sleep(5000L);
                    loadHostList();
                }
                return true;
            }
            // A refusal reply carries a numeric code after its first colon: "x:3" gives 3. A code
            // that is not numeric throws NumberFormatException into run(). Codes other than 2 and
            // 3 end the session with false, including codes not listed here.
            if (authResult.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("025148168167155146153148156159109"))) {
                helper.log(helper.protect("018145151139156097") + authResult);
                int errval = Integer.parseInt(authResult.trim().split(":")[1]);
                if (errval == 1) {
                    lastMessage = TextBuilder.select("052190220206219137178173137152137185202220220224216219205137178215223202213210205137138", "052190220206219137178173137152137185202220220224216219205137178215223202213210205137138", "052190220206219137178173137152137185202220220224216219205137178215223202213210205137138");
                    return false;
                }
                if (errval == 8) {
                    lastMessage = TextBuilder.select("045169200198211122139122190191208195189191122205207202202201204206191190", "048175206204217128145128196197214201195197128211213208208207210212197196128129", "046172203201214125142125193194211198192194125208210205205204207209194193126");
                    return false;
                }
                if (errval == 2) {
                    lastMessage = TextBuilder.concat("033134151146142139133131150135098142145137139144", "091251300295291288282280299284215259294286288293241215248291297284280283304215291294286286284283288293215285297294292215280293294299287284297215283284301288282284216");
                    // Code 2 waits 5 s, resets attempt to 0 and retries the same host, so run()'s
                    // message about the attempt number is skipped on the next round.
                    Thread.sleep(5000L);
                    attempt = 0;
                    return true;
                }
                if (errval == 3) {
                    lastMessage = TextBuilder.concat("027137123136140123136149124139130130", "027137155168172155168086124171162162");
                    // Code 3 rotates hosts: the next host is picked, or the list is refilled after
                    // 5 s when it is empty.
                    hostRotationCount++;
                    // hostRotationCount lives as long as this service instance and is never reset
                    // here. The loop stops on exactly the 20th code-3 refusal.
                    if (hostRotationCount == 20) {
                        return false;
                    }
                    if (pickNextHost() == 0) {
                        helper.log(helper.protect("058200218231235218231149219222227222232221218217149162167149162232218231235218231149219234225225149"));
                        Thread.sleep(5000L);
                        loadHostList();
                    }
                    return true;
                }
                if (errval == 4) {
                    // Code 4 picks one of three message variants through TextBuilder.select and
                    // ends the session.
                    lastMessage = TextBuilder.select("058201202195149186199199196199149175149197225218214232218149216228227233214216233149182217226222227", "024132133126080117130130127130", "058201202195149186199199196199149175149197225218214232218149216228227233214216233149182217226222227");
                    return false;
                }
                if (errval == 5) {
                    lastMessage = TextBuilder.select("055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157", "055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157", "055176210210222228221227143180231223216225212211157143191219212208226212143225212221212230157");
                    return false;
                }
                if (errval == 6) {
                    lastMessage = TextBuilder.concat("094278300306221286303290221306304294299292221268297289221307290303304294300299235221269297290286304290221306301289286305290221297286305290304305221307290303304294300299235", "099287309315230295312299230315313303308301230277306298230316299312313303309308244230278306299295313299230315310298295314299230314309230306295314299313314230316299312313303309308244");
                    return false;
                }
                if (errval == 7) {
                    // Code 7 only sets a message. It falls through to the shared return false
                    // below.
                    lastMessage = TextBuilder.concat("082254276282279197262264264276282275281197270280197263273276264272266265197267276279197280270274282273281262275270276282280197282280262268266211211", "081251273279276194259261261273279272278194267277194260270273261269263262194264273276194277267271279270278259272267273279277194279277259265263208");
                }
                return false;
            }

            // Successful reply: comma separated fields, the second one optionally "address#mtu"
            String ipAuth = authResult.split(",")[0];
            String tunnelIp = authResult.split(",")[1];
            String ipCountry = authResult.split(",")[3];

            // The pending-country flag is cleared only when the country text is longer than 3
            // trimmed characters. setCountry is called in every case.
            if (helper.countryPending && ipCountry != null && ipCountry.trim().length() > 3) {
                helper.countryPending = false;
            }
            helper.setCountry(ipCountry);

            // After sign-in, reads block with no timeout for the data phase that the tunnel
            // threads run.
            sslSocket.setSoTimeout(0);
            // Records the working host so the next run() starts with it, and puts it back into
            // hosts so failover can return to it.
            helper.lastHost = helper.currentHost;
            hosts.add(helper.currentHost);
            // Publishes both sockets through helper for the tunnel threads started below.
            helper.activeSslSocket = sslSocket;
            helper.activePlainSocket = plainSocket;
            // A successful sign-in resets the attempt counter, so a later reconnect starts
            // counting from zero.
            attempt = 0;

            String[] ipArr = tunnelIp.split("#");
            // Default DNS server, used when the reply's address field has no "#mtu" part.
            String dnsServer = helper.protect("021098088098088098088098");
            // Only "address#mtu" with exactly two parts updates the MTU and DNS. Otherwise
            // mtuText keeps its previous value (the constructor default on first use) and
            // the default DNS is used.
            if (ipArr != null && ipArr.length == 2) {
                mtuText = ipArr[1].trim();
                tunnelIp = ipArr[0].trim();
                dnsServer = authResult.split(",")[2];
            }

            helper.log(helper.protect("022160156144152147145106106") + sslSocket);
            helper.log(helper.protect("024163159147155150148098109109") + plainSocket);

            buf = TextBuilder.appendTo("018145151139086097", new StringBuilder(), authResult);

            buf.append(helper.protect("022077124123077103077136077"));
            buf.append(tunnelIp);
            buf.append(helper.protect("015062062062"));
            TextBuilder.appendValue(buf, helper.currentHost, "013059059");
            TextBuilder.appendTail(buf, mtuText, "013059120");

            // A non-numeric mtuText throws NumberFormatException here, which run() catches. A
            // false result from establishVpn ends the session.
            if (!establishVpn(tunnelIp, dnsServer, Integer.parseInt(mtuText))) {
                helper.showStatus(helper.protect("061209203201155222234233225228226155224237237234237169203231238155237224221234234239155232234221228231224"));
                helper.log(helper.protect("100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233"));
                return false;
            }
            try {
                // Keeps the service's own reference to the interface that establishVpn stored in
                // helper.vpnInterface.
                tunDescriptor = helper.vpnInterface;
            } catch (Exception ex) {
                String trace = TextBuilder.stackTrace(TextBuilder.newWriter("066218212210164231243242234237235164233246246243246178212240233229247233164246233230243243248164241243230237240233",
                        "100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233"), ex);
                TextBuilder.logAppended("040179182183192195113197185195182178181113196197178195197113142", new StringBuilder(), trace);
                return false;
            } catch (Error err) {
                StringWriter writer = TextBuilder.newWriter("072230224222176211255254246249247261258241260249255254176245258258255258190224252259176258245242255255260176253255242249252245",
                        "100270315315312315259233268298311233311312317233300312311303306304318315302233287281279233247247281309302298316302233315302299312312317233310312299306309302233298311301233317315322233");
                err.printStackTrace(new PrintWriter(writer));
                String trace = writer.toString();
                TextBuilder.logAppended("042182185186195198116200188198185181184116199200181198200134116145", new StringBuilder(), trace);
                return false;
            }
            helper.setStatusText(helper.protect("024115159158158149147164149148"));
            // The connect thread, the tunnel runner and, with dualChannel, the check thread share
            // one SocketTunnel.
            helper.connectThread = new SslConnectThread(this, tunnel);
            if (helper.dualChannel) { helper.checkThread = new SslCheckThread2(this, tunnel); }
            helper.tunnelThread = new TunnelRunner(this, tunnel);
            // The connect and tunnel threads run at maximum priority. The check thread keeps the
            // default priority.
            helper.connectThread.setPriority(Thread.MAX_PRIORITY);
            helper.tunnelThread.setPriority(Thread.MAX_PRIORITY);
            helper.connectThread.start();
            helper.tunnelThread.start();
            if (helper.dualChannel) { helper.checkThread.start(); }
            // connect() blocks here until every started thread has ended. Only then is
            // serverEndFlag checked and the reconnect decision made.
            helper.connectThread.join();
            helper.tunnelThread.join();
            if (helper.dualChannel) { helper.checkThread.join(); }
            helper.log(helper.protect("028125162172156168167167158156173158157"));
            // serverEndFlag is reset to 0 at the top of connect(). When it is 1 after the threads
            // end, one retry after 4 s is allowed per run() (silentRetryCount is reset only there),
            // and a second occurrence stops.
            if (this.serverEndFlag == 1) {
                // Allow one silent retry after the tunnel threads end
                if (silentRetryCount == 0) {
                    silentRetryCount++;
                    Thread.sleep(4000L);
                    return true;
                } else {
                    return false;
                }
            } else {
                // A tunnel that ended without serverEndFlag set to 1 returns true, so run()
                // reconnects.
                return true;
            }
        }

        // Reached when the first reply or the second channel's reply started with the error
        // prefix. End markers go to both channels before the retry handling.
        SocketTunnel.sendEndMarker(sslSocket);
        if (helper.dualChannel)
            SocketTunnel.sendEndMarker(plainSocket);

        // Unlike the earlier failure paths, retry here only waits 5 s and refills hosts.
        // currentHost is not changed, so the same host is tried again first.
        if (helper.isRetryEnabled()) {
            helper.log(helper.protect("039161179192196179192110180183188183193182179178110123110126"));
            Thread.sleep(5000L);
            loadHostList();
        } else {
            helper.lastHost = helper.currentHost;
            hosts.add(helper.currentHost);
            synchronized (helper.lock) {
                helper.stopped = true;
            }
            Thread.sleep(4000L);
        }
        return true;
    }

    /**
     * Opens a TCP socket kept outside the VPN, connects it with a 6 s timeout and layers TLS over
     * it with PublicCertTrustManager. It returns the handshaken socket, or null after setting
     * lastMessage or logging the failure.
     */
    public SSLSocket openTlsSocket(int port, String serverIp, String serverName) {
        helper.log(helper.protect("076185252250261261258263256185255250260254220264263263254252269258264263248272258269257264270269248257269269265248257203248218229233231"));
        helper.log(
                hosts.size() +
                        ":" + helper.protect("027137155168172155168086127134112086") +
                        serverIp +
                        helper.protect("018068138140097068") +
                        serverName +
                        helper.protect("021074074154153156158103") + port);
        helper.log(helper.protect("043154191188186194192197190119189198201119205184195192187119160167119") + helper.dnsCache);
        String resolvedIp = "";
        String destinationIp;
        if (!helper.isIpAddress(serverIp)) {
            boolean isConnected;
            // Reads helper.connected under helper.lock. While it is true, no lookup is made and
            // only the cache fallback below is used.
            synchronized (helper.lock) {
                isConnected = helper.connected;
            }
            helper.log(helper.protect("037152164107107150144164107107148158107107154153107138107") + isConnected);
            if (!isConnected) {
                try {
                    destinationIp = InetAddress.getByName(serverIp).getHostAddress();
                    // Stores the fresh lookup in helper.dnsCache under the lowercased host name in
                    // a fixed locale, so later attempts can reuse it.
                    helper.dnsCache.put(serverIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))), destinationIp);
                    helper.log(helper.protect("049172209214200213215204209202131215210131199209214131198196198203200131160161131") + serverIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))) + helper.protect("015062075062") + destinationIp);
                    resolvedIp = destinationIp;
                } catch (UnknownHostException localUnknownHostException) {
                    helper.log(helper.protect("034151170184180177187170101171166174177170169101101") + localUnknownHostException.getMessage());
                    // A failed lookup leaves destinationIp as the host name, so the cache below
                    // gets a chance before the socket tries the raw name.
                    resolvedIp = "";
                    destinationIp = serverIp;
                }
            } else {
                destinationIp = serverIp;
            }
            // When no lookup happened or it failed, the last cached address for the lowercased
            // name replaces the host name. Without a cache entry the name is passed to
            // InetSocketAddress as it is.
            if (resolvedIp.equals("")) {
                // Fall back to the last address seen for this host
                helper.log(helper.protect("051185203199216201206207212205134207212134202212217134201199201206203134134163164134") + destinationIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))));
                if (helper.dnsCache.containsKey(destinationIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                    resolvedIp = helper.dnsCache.get(destinationIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))));
                    helper.log(helper.protect("046176194190207192197198203196125190203193125195204210203193125125154155125") + destinationIp.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))) + helper.protect("021074074074074103074074") + resolvedIp);
                    destinationIp = resolvedIp;
                }
            }
        } else {
            // A numeric serverIp is used directly, and resolvedIp stays empty.
            destinationIp = serverIp;
        }
        try {
            // Same reversed-port status as in connect(), built from resolvedIp. It fails silently
            // when serverIp was numeric or nothing was resolved.
            helper.notifyStatus(Integer.parseInt(new StringBuffer("" + helper.serverPortText).reverse().toString()) + 1 + "-" + (Integer.parseInt(resolvedIp.split("\\.")[3]) + 1) + "-" + (Integer.parseInt(resolvedIp.split("\\.")[2]) + 1) + "-" + (Integer.parseInt(resolvedIp.split("\\.")[1]) + 1));
        } catch (Exception ignored) {
        }
        // The SNI override applies only when helper.hasSniOverride() is true and the override is
        // longer than 2 trimmed characters. It also replaces helper.serverName for later use.
        if (helper.hasSniOverride()) {
            helper.log(helper.protect("075195195195195195195195195195195195195195195195195270199195195195195195195195195195195195195195195195195195195195195195199199195195") + port + helper.protect("015075075062") + destinationIp + "-" + serverName);
            if ((helper.sniOverride != null) && (helper.sniOverride.trim().length() > 2)) {
                helper.log(helper.protect("075195195195195195195195195195195195195195195195270200195195195195195195195195195195195195195195195195195195195195195195199199195195") + port + helper.protect("015075075062") + destinationIp + "-" + serverName);
                serverName = helper.sniOverride;
                helper.serverName = serverName;
            }
        }
        helper.log(helper.protect("076198198198198198198198198198198198198198198198198198198198198198252252252198198198198198198198198198198198198198198198198202202198198") + port + helper.protect("015075075062") + destinationIp + "-" + serverName);
        helper.username.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016149134148149"));
        Socket socket = null;
        try {
            socket = new Socket();
            // Binding to port 0 takes an ephemeral local port before protect(), so the socket
            // exists when it is excluded from the VPN.
            socket.bind(new InetSocketAddress(0));
            // VpnService.protect keeps this socket's traffic off the tunnel. Without it, the
            // connection to the server would be routed into the VPN itself. A failed protect
            // closes the socket and returns null.
            if (!protect(socket)) {
                helper.showStatus(helper.protect("039158192189194179177194183189188110148175183186179178110111"));
                helper.log(helper.protect("039158192189194179177194183189188110148175183186179178110111"));
                lastMessage = helper.protect("039158192189194179177194183189188110148175183186179178110111");
                try {
                    socket.close();
                } catch (Exception closeError) {
                }
                return null;
            }
            try {
                socket.setTcpNoDelay(true);
                helper.log(helper.protect("049198210209209200198215204209202131215210131214200213217200213131131131160161131") + destinationIp + helper.protect("021074074154153156158103") + port);
                // Connects to the resolved address, or to the raw name when resolution failed,
                // with a 6 s timeout.
                socket.connect(new InetSocketAddress(destinationIp, port), 6000);
            } catch (Exception ex) {
                lastMessage =
                        helper.protect("073216261261258261205197205214244257179257258263179246258257257248246263179263258179262248261265248261205231252256248258264263179");
                try {
                    socket.close();
                } catch (Exception closeError) {
                }
                try {
                    // For two specific failure texts in the exception message, the method waits 3
                    // s before returning null. A null message throws inside this block and is
                    // ignored.
                    if (ex.getMessage().indexOf(helper.protect("027123132123138139132136123119121126")) != -1
                            || ex.getMessage().indexOf(helper.protect("028126124136135135139126127142140126125")) != -1) {
                        helper.log(helper.protect("058214227217231228222217163232238232233218226163186231231227228186237216218229233222228227149178149") + ex.getMessage());
                        Thread.sleep(3000L);
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
            if (!helper.isIpAddress(serverIp)) {
                helper.log(helper.protect("045172191205206201204195200193122205191204208191204122208187198207191122") + destinationIp + helper.protect("036104104188183104187173186190173186104104104133134104") + serverIp);
            }
            // The TLS context is created by protocol name and uses no client keys.
            SSLContext context = SSLContext.getInstance(helper.protect("015114106113"));

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore) null);

            // The first default trust manager is wrapped, so certificate checks go through
            // PublicCertTrustManager with the system manager passed in.
            X509TrustManager origTrustmanager = (X509TrustManager) tmf.getTrustManagers()[0];

            context.init(null, new TrustManager[]{new PublicCertTrustManager(origTrustmanager)}, null);
            SSLSocketFactory sf = context.getSocketFactory();
            // The TLS socket is layered over the already connected socket, with serverName or an
            // empty name and port 443 passed whatever the real port is. With autoClose false,
            // closing the TLS socket leaves the underlying socket open.
            SSLSocket returnSocket = (SSLSocket) ((serverName != null) && (!serverName.trim().equals(""))
                    ? sf.createSocket(socket, serverName, 443, false)
                    : sf.createSocket(socket, "", 443, false));
            returnSocket.addHandshakeCompletedListener(new HandshakeLogger(this));
            // startHandshake blocks until the handshake completes. Any failure lands in the catch
            // below, which closes the raw socket and returns null.
            returnSocket.startHandshake();
            returnSocket.setSoTimeout(0);
            returnSocket.setTcpNoDelay(true);
            return returnSocket;
        } catch (Exception ex) {
            helper.notifyStatus(helper.protect("028140140133089130172172174158172115089") + ex.getMessage());
            try {
                socket.close();
            } catch (Exception closeError) {
            }
            helper.log(helper.protect("036141186186183186104151171171189186186173172104130117") + ex.getMessage());
            return null;
        }
    }

    /**
     * User-facing reason for the last failure, where empty means none. run() decides whether to
     * show it per attempt, always shows it at the end, then clears it.
     */
    String lastMessage;

    /**
     * Copy of helper.vpnInterface taken after a successful establishVpn.
     */
    ParcelFileDescriptor tunDescriptor;
    /**
     * Number of connect() rounds that returned true. Reset by sign-in success, by code 2 and while
     * the network is down. run() includes it in retry messages.
     */
    private int attempt;
    /**
     * Timer thread started after the interface is built. run() and onDestroy interrupt it and
     * clear the reference.
     */
    Thread timerThread;

    /**
     * MTU as text, parsed when establishVpn is called. It keeps the last "#mtu" value from a
     * server reply across attempts.
     */
    String mtuText;
    /**
     * After the tunnel threads join, a value of 1 allows one silent retry per run() and ends the
     * session on the second time.
     */
    int serverEndFlag;
    long lastStartTime;


    /**
     * mtuText starts with a default MTU used until a server reply supplies
     * "address#mtu".
     */
    public MyVpnService_new_SSL_HA() {
        Pattern.compile(ipPattern);
        tickCount = 0L;
        timerThread = null;
        lastStartTime = 0L;
        silentRetryCount = 0;
        tunDescriptor = null;
        attempt = 0;
        serverEndFlag = 0;
        lastMessage = "";
        // Default MTU text, used until a reply supplies "address#mtu".
        mtuText = helper.protect("016082086081081");
    }

    /**
     * Picks a random entry, makes it helper.currentHost and removes it from hosts, returning 1. It
     * returns 0 without changing currentHost when the list is empty. For [a, b, c] with nextInt
     * giving 1, currentHost becomes b and hosts becomes [a, c].
     */
    private int pickNextHost() {
        int listSize = hosts.size();
        if (listSize == 0) {
            helper.log(helper.protect("015078078075") + hosts.size());
            return 0;
        }
        Random rand = new Random();
        int nextHostIndex = rand.nextInt(listSize);
        helper.currentHost = ((String) hosts.get(nextHostIndex));
        hosts.remove(nextHostIndex);
        return 1;
    }

    /**
     * Silent retries used in the current run(). It is reset to 0 only in run(), and connect()
     * allows one retry when serverEndFlag is 1.
     */
    private int silentRetryCount;

    /**
     * tunnelIp is the tunnel address, dnsServer the DNS server (also routed), mtu the MTU.
     * Returns false when the interface cannot be built, true once the state is marked connected.
     */
    private boolean establishVpn(String tunnelIp, String dnsServer, int mtu) {
        // Logs the tunnel address and DNS server, then tries to receive a trust file and builds a
        // VpnService.Builder configuration, reusing the existing interface when the address
        // matches.
        helper.log(TextBuilder.appendTo("019112119071112119100", new StringBuilder(), tunnelIp).append(helper.protect("028125135140130137089125135140130137118")).append(dnsServer).toString());

        // The Builder is an inner class of VpnService, so it is created through this service
        // instance.
        VpnService.Builder builder = new VpnService.Builder();

        try {
            // Chooses a trust file name from the prefix of configName. Most checks ignore case in
            // a fixed locale, two are case-sensitive, and a later match overwrites an earlier one.
            String trustCertFileName = helper.protect("022092152146166091145143095");

            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("019110153140140149074").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("022092152146166091145143095");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("021113153150139154147077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("033113173167187161137177174163178171112166164116");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("021108143145159152147077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("033113173167187161132167169183176171112166164116");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("021131143150150153161077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("033113173167187161155167174174177185112166164116");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("016109098109068").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("028104164158178152133122133103157155107");
            }
            if (helper.configName.startsWith(helper.protect("015102095065"))) {
                trustCertFileName = helper.protect("027101161155175149126119100154152104");
            }
            if (helper.configName.startsWith(helper.protect("015134127065"))) {
                trustCertFileName = helper.protect("036119187181169180180167179173193167144137118172170122");
            }
            // Logs the name chosen so far, before the remaining prefix checks below may still
            // change it.
            helper.log(helper.protect("024120117113130132080100109080") + trustCertFileName);

            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("018111101112115071").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName  = helper.protect("030107167161181155135125136139106160158110");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("021117107119107118107077").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("033113173167187161141131143131142131112166164116");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("018102144153137071").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("030107167161181155126168177161106160158110");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("019105147136138146074").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("031110170164184158129171160162170109163161113");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("019122122115097118114").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("028104164158178152140140133103157155107");
            }
            if (helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).
                    startsWith(helper.protect("021125125118100120111129").toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))) {
                trustCertFileName = helper.protect("034116176170190164152152145164147138156115169167119");
            }

            // The chosen name is appended to the app's files directory path as it is, with no
            // separator added between them.
            String trustCertResolvedFileName = this.getApplicationContext().getFilesDir() + trustCertFileName;

            // With altTrustFile set, a fixed suffix is appended to the resolved path.
            if (helper.altTrustFile)
                trustCertResolvedFileName = trustCertResolvedFileName +
                        helper.protect("025096170152149166162150158152167");

            helper.log(
                    helper.protect
                            ("057218215222226215228160186183179182183196146234234234146146209180179181189199194175175175176176") + helper.configName);
            // A configName that contains one fixed substring ignores all prefix choices above and
            // uses a fixed file name in the files directory.
            if
                    (
                    helper.configName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).indexOf
                            (
                                    helper.protect("061227220158240238168242224238239168172169222234232235240239224169220232220245234233220242238169222234232")
                            )
                            !=
                            -1
                    ) {
                String overrideFileName = helper.protect("039125185179199173182175123188179194187175187175124178176128");

                trustCertResolvedFileName = this.getApplicationContext().getFilesDir() + overrideFileName;
            }

            helper.log(helper.protect("019109144147140100101") + trustCertResolvedFileName);
            // Receive the file from the server into the app's files directory
            int receivedBytes = SocketTunnel.receiveToFile(sslSocket, trustCertResolvedFileName);

            // An empty transfer is only logged and reported. The interface is still built.
            if (receivedBytes == 0) {
                helper.log(
                        helper.protect("108299327325317332320321326319248321331248335330327326319262262296324317313331317248330317314327327332248325327314321324317248313326316248332330337248327330248315327326332313315332248281316325321326"));
                helper.notifyStatus(
                        helper.protect("108299327325317332320321326319248321331248335330327326319262262296324317313331317248330317314327327332248325327314321324317248313326316248332330337248327330248315327326332313315332248281316325321326"));
            }
            helper.log(helper.protect("055226212225229212225143219216226227143211222230221219208222211212211143225212227172172172173") + receivedBytes);
        } catch (Exception ex) {
            String trace = TextBuilder.stackTrace(new StringWriter(), ex);
            TextBuilder.logAppended("034177174184185101169180188179177166180169170169130", new StringBuilder(), trace);
        }

        // helper.prepareTunnel runs before any Builder setting is applied.
        helper.prepareTunnel();

        builder.setSession(helper.protect("043174191192203188119163184185188195119173167165119171204197197188195"));
        builder.setMtu(mtu);
        helper.log(helper.protect("016110117118094") + mtu);
        // The tunnel address is added as a /32 address and also routed as a single host.
        builder.addAddress(tunnelIp, 32);
        builder.addRoute(tunnelIp, 32);
        String routeGateway = tunnelIp.split("\\.")[0] + "." + tunnelIp.split("\\.")[1] + "." + tunnelIp.split("\\.")[2] + helper.protect("013073076");
        builder.addRoute(routeGateway, 32);
        helper.log(helper.protect("028172158171175158171089162169089118089") + routeGateway);
        // Routes the DNS server address as a single host so DNS queries go into the tunnel.
        builder.addRoute(dnsServer, 32);

        // On API 22 and later, passing null to setUnderlyingNetworks lets the system track the
        // default network as the underlying network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.setUnderlyingNetworks(null);
        }

        // A route with prefix length 0 covers every destination of that address family, so all
        // such traffic goes into the tunnel apart from the apps excluded next.
        builder.addRoute(helper.protect("021090088090088090088090"), 0);
        VpnAppRules.excludeApps(builder);
        builder.addDnsServer(dnsServer);

        // Reuse the existing interface when the tunnel address has not changed
        if ((helper.tunnelAddress.equalsIgnoreCase(tunnelIp)) && (helper.vpnInterface != null)) {
            helper.log(helper.protect("028141142135089139126102142140130135128"));
        } else {
            helper.log(helper.protect("031147148141095145132146147128145147136141134"));
            try {
                // Closes the previous interface before building a new one. A null interface throws
                // and is ignored. The 2 s pause follows only a successful close.
                helper.vpnInterface.close();
                helper.log(helper.protect("037142183186190180185178107190192174174176190190177192183"));
                Thread.sleep(2000L);
            } catch (Exception | Error ex) {
            }
            helper.vpnInterface = null;
            try {
                // setBlocking(true) makes reads on the tun descriptor block. establish() returns
                // null when the app is not prepared for VPN, which is handled below.
                helper.vpnInterface = builder.setConfigureIntent(this.configureIntent).setBlocking(true).establish();
                helper.afterEstablish();
            } catch (Exception ex) {
                helper.notifyStatus(TextBuilder.appendTo("046202198203209194207195190192194125195190198201194193125203198210201201154", new StringBuilder(), TextBuilder.stackTrace(new StringWriter(), ex)).append(helper.protect("096259289302224302303308224289291291293307307224278272270224260293310297291293238238272300293289307293224306293290303303308224301303290297300293224289302292224308306313250224")).append(ex.getMessage()).toString());
                return false;
            } catch (Error ex) {
                helper.notifyStatus(helper.protect("097262292305227305306311227292294294296310310227281275273227263296313300294296241241275303296292310296227309296293306306311227304306293300303296227292305295227311309316253253227") + ex.getMessage());
                return false;
            }
            helper.log(helper.protect("066236233240244233246178241205242248233246234229231233164236233240244233246178241205242248233246234229231233193194") + helper.vpnInterface);
            if (helper.vpnInterface == null) {
                String errorText = helper.protect("102271301314236314315320236301303303305319319236290284282236272305322309303305250250284312305301319305236318305302315315320236313315302309312305236301314304236320318325262236314321312312");
                helper.notifyStatus(errorText);
                return false;
            }
            helper.onTunnelCreated();
        }

        // Records the address so that the next call with the same tunnelIp can reuse the
        // interface.
        helper.tunnelAddress = tunnelIp;
        helper.tunnelActive = true;

        // Marks the session connected and clears lastMessage under helper.lock, so threads reading
        // helper.connected see both changes together.
        synchronized (helper.lock) {
            helper.connected = true;
            lastMessage = "";
            helper.updateState(true);
        }
        helper.markConnected();
        helper.notifyConnected();

        helper.updateNotification(helper.protect("036158152150104139183182182173171188173172104170193104"));
        helper.log(helper.protect("052209206213217206219151214178215221206219207202204206137219206220221216219206137150154") + helper.vpnInterface);
        helper.log(helper.protect("043191188195199188201133202198186194119201188202203198201188119132136") + helper.activeSslSocket);

        // Replaces the shared UDP socket. Closing fails silently when none exists. The timer
        // thread is kept in timerThread so run() can interrupt it on the next attempt and at
        // shutdown.
        try {
            helper.udpSocket.close();
        } catch (Exception localException) {
        }
        try {
            // A fresh socket and timer thread are created on every successful call. Any failure
            // here is ignored and the method still returns true.
            helper.udpSocket = new DatagramSocket();
            timerThread = new UptimeTimerThread(this);
            timerThread.start();
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Rebuilds hosts from currentServers, skipping index 0 (the primary endpoint) and blank entries.
     * Duplicates and surrounding spaces are kept. "p:443,a, ,b" yields [a, b].
     */
    private void loadHostList() {
        // Fills hosts the same way run() does at startup, but leaves primaryEndpoint unchanged and
        // does not prefer lastHost. Every earlier entry is dropped.
        String[] hostTokens = helper.currentServers.split(",");
        hosts = new ArrayList();

        // The first entry is the primary endpoint, the rest are candidate hosts
        for (int i = 1; i < hostTokens.length; i++) {
            if ((hostTokens[i] != null) && (!hostTokens[i].trim().equals(""))) {
                hosts.add(hostTokens[i]);
            }
        }
    }

    /**
     * Opens the main channel through HttpsURLConnection using SslSetup's socket factory, then
     * takes the raw SSLSocket that TunnelSocketFactory kept for that connection. Returns null on
     * any failure.
     */
    public SSLSocket openHttpsSocket(final int port, final String serverIp, String serverName) {
        helper.log(helper.protect("045122189187198198195200193122192187197191157201200200191189206195201200"));
        // Same SNI override rule as openTlsSocket: used only when it is longer than 2 trimmed
        // characters, and it also updates helper.serverName.
        if (helper.hasSniOverride()) {
            if ((helper.sniOverride != null) && (helper.sniOverride.trim().length() > 2)) {
                serverName = helper.sniOverride;
                helper.serverName = serverName;
            }
        }
        // Extra status with host count, address, name and port, only for usernames with one fixed
        // prefix.
        if (helper.username.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).startsWith(helper.protect("016149134148149"))) {
            helper.notifyStatus(hosts.size() + ":" + helper.protect("027137155168172155168086127134112086") + serverIp
                    + helper.protect("013059059") + serverName + helper.protect("021074074154153156158103") + port);
        }
        Exception failure;
        try {
            try {
                // Drops the previous HTTPS connection. With none present, the exception is
                // ignored.
                helper.httpsConnection.disconnect();
            } catch (Exception localException) {
            }
            try {
                // Must run before the next line so that SslSetup.socketFactory is ready.
                // setDefaultSSLSocketFactory changes the factory for every later
                // HttpsURLConnection in the process.
                SslSetup.initSslFactoryAndTunnel();

                HttpsURLConnection.setDefaultSSLSocketFactory(SslSetup.socketFactory);

                URLConnection connection;
                if ((serverName != null) && (!serverName.trim().equals(""))) {
                    // Resolves serverName only to fail early. A failed lookup throws and makes the
                    // method return null. The port argument is not used on this branch.
                    InetAddress.getByName(serverName);
                    connection = new URL(helper.protect("022149161161157160103092092") + serverName).openConnection();
                } else {
                    // Without a server name, the URL is built from serverIp and port with path
                    // "/".
                    connection = new URL(helper.protect("018140152152148151"), serverIp, port, "/").openConnection();
                }
                HttpsURLConnection urlConnection = (HttpsURLConnection) connection;
                // HostnameCheckVerifier decides which host names this connection accepts.
                urlConnection.setHostnameVerifier(new HostnameCheckVerifier());
                urlConnection.setReadTimeout(60000);
                urlConnection.setRequestProperty(helper.protect("025118162161161152150167156162161"), helper.protect("025126152152163096116159156169152"));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // This setReadTimeout(0) replaces the 60000 set above, so reads have no timeout.
                // The connect timeout is 6 s.
                urlConnection.setReadTimeout(0);
                urlConnection.setConnectTimeout(6000);
                urlConnection.connect();
                // Kept so the next call can disconnect it first.
                helper.httpsConnection = urlConnection;
                // The socket factory keeps the socket created for this connection
                SSLSocket retVal = TunnelSocketFactory.sslSocket;

                // A null socket from the factory throws here and is caught below, so the method
                // returns null.
                retVal.setSoTimeout(0);
                retVal.setTcpNoDelay(true);
                return retVal;
            } catch (Exception localException1) {
                failure = localException1;
            }
        } catch (Error localError2) {
            return null;
        }
        helper.log(helper.protect("036141186186183186104151171171189186186173172104130117") + failure.getMessage());
        return null;
    }

    /**
     * Shows a short toast for each message posted to the Handler created in onStartCommand.
     * Returning true marks the message as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message != null) {
            // what is used as a string resource id.
            Toast.makeText(this, message.what, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * On destroy, removes the notification, stops the timer and worker threads, raises stopped
     * when retry is disabled and then calls helper.cleanup. Interrupting the worker makes its
     * sleeps throw, so run() reaches its teardown.
     */
    @Override
    public void onDestroy() {
        helper.clearNotification();
        try {
            if (timerThread != null) {
                this.timerThread.interrupt();
                timerThread = null;
            }
        } catch (Exception localException) {
        }
        Thread thread = helper.vpnThread;
        if (thread != null) {
            thread.interrupt();
        }
        if (!helper.isRetryEnabled()) {
            synchronized (helper.lock) {
                helper.stopped = true;
            }
        }
        helper.cleanup();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // Entry for each start request: loads preferences once per process, resets counters,
        // initializes helper and starts a fresh worker thread running run().
        helper.log(helper.protect("039182179186190179192124177189188194179198194139139139139139") + helper.appContext);
        // Preferences are loaded once per process. Returning START_NOT_STICKY when they cannot be
        // read keeps the system from restarting the service.
        if (helper.appContext == null) {
            helper.appContext = this.getApplicationContext();

            if (helper.loadPreferences() == 0) {
                helper.log(helper.protect("054185205220140209222222219222153140188216209205223209140190209223224205222224140173220220"));
                helper.notifyStatus(helper.protect("054185205220140209222222219222153140188216209205223209140190209223224205222224140173220220"));

                return START_NOT_STICKY;
            }
        }

        // Sets the connection mode to a fixed value on every start.
        helper.connectionMode = helper.protect("013099092");
        TextBuilder.logBuilder(new StringBuilder().append(helper.protect("054211206140220222153219218191224205222224175219217217205218208153153180173140212208222169")), helper.customHost);
        lastStartTime = 0L;
        tickCount = 0L;
        helper.service = this;
        helper.stopRequested = false;
        helper.init();
        helper.initNetwork();
        helper.initTraffic();
        helper.service = this;
        // The Handler is created once. Because onStartCommand runs on the main thread, its
        // messages are handled there.
        if (handler == null) {
            handler = new Handler(this);
        }
        // Interrupts any earlier worker before a new one is started. Returns START_STICKY.
        Thread thread = helper.vpnThread;
        if (thread != null) {
            thread.interrupt();
        }
        // The new worker runs this service's run() at maximum priority. Because run() is
        // synchronized, it waits until any earlier run() has returned.
        helper.vpnThread = new Thread(this, helper.protect("027131175140166164138158168155151154"));
        helper.vpnThread.setPriority(Thread.MAX_PRIORITY);

        helper.vpnThread.start();

        return START_STICKY;
    }

    /**
     * Worker body. It sets up the host list, calls connect() until it returns false or a stop or
     * abort is requested, then tears everything down. The teardown after the try runs on every
     * exit path, including exceptions and the early break.
     */
    @Override
    public synchronized void run() {
        runBody:
        try {

            helper.log(helper.protect("019151153084153156149"));
            // Gives this worker thread a Looper, so Handlers created on it can be built. Each
            // run() uses a new thread, so prepare() is called once per thread.
            Looper.prepare();
            helper.resetState();

            // Clears the abort and stopped flags and lastMessage under helper.lock before any
            // attempt starts.
            synchronized (helper.lock) {
                helper.abortRequested = false;
                lastMessage = "";
                helper.stopped = false;
            }

            helper.log(helper.protect("040185182189193182195127164150163167150163176157154164165142142") + helper.currentServers);
            // Index 0 is the primary endpoint and the rest are hosts, with blanks skipped.
            // "p:443,a, ,b" gives primary "p:443" and hosts [a, b].
            String[] hostTokens = helper.currentServers.split(",");

            hosts = new ArrayList();

            helper.primaryEndpoint = hostTokens[0];
            helper.setEndpoint(helper.primaryEndpoint);
            for (int j = 1; j < hostTokens.length; j++) {
                if ((hostTokens[j] != null) && (!hostTokens[j].trim().equals(""))) {
                    hosts.add(hostTokens[j]);
                }
            }
            helper.log(helper.protect("040185182189193182195127164150163167150163176157154164165142142") + hosts.size());
            boolean mayConnect;
            // The host that worked last time is used first when it is still in the list. Otherwise
            // a random host is picked, and an empty list ends the run at once.
            if ((helper.lastHost != null) && (!helper.lastHost.equals("")) && hosts.contains(helper.lastHost)) {
                // Prefer the host that worked last time
                helper.currentHost = helper.lastHost;
                hosts.remove(helper.currentHost);
                helper.log(helper.protect("073232230220225218179223212230231179230216223216214231216215179230216229233216229193193193193193193193193193193193193193193193193"));
                mayConnect = true;
            } else {
                mayConnect = pickNextHost() != 0;
            }
            if (!mayConnect) {
                String sErr = helper.protect("070208238251173251252257173240252251251242240257173257252173256242255259242255187173221249242238256242173255242257255262187");
                helper.showMessage(sErr);
                // The teardown after the catch still runs.
                break runBody;
            }
            helper.log(helper.protect("031147142147128139095146132145149132145124095") + helper.currentServers);

            // One silent retry is allowed per run.
            silentRetryCount = 0;

            helper.startSession();
            // Network state at start, compared on each attempt for two specific configurations.
            boolean wanAtStart = helper.isWanConnected(helper.appContext);
            attempt = 0;
            // Each pass is one attempt. The limit of 999999 bounds how many times connect() can be
            // called.
            connectLoop:
            while (attempt < 999999) {

                helper.onAttempt();
                helper.log(helper.protect("028154173173158166169124168174167173118") + attempt);

                // A stop request checked under helper.stopLock ends the loop before the next
                // attempt.
                synchronized (helper.stopLock) {
                    if (helper.stopRequested) {
                        break;
                    }
                }
                // Stops the timer of the previous session before reconnecting.
                try {
                    if (timerThread != null) {
                        timerThread.interrupt();
                        timerThread = null;
                    }
                } catch (Exception ex) {
                }
                boolean netReady;
                synchronized (helper.lock) {
                    netReady = helper.networkReady;
                }

                if (!netReady) {
                    helper.updateNotification(helper.protect("039165175183194183188181110180189192110156179194197189192185"));
                    helper.setStatusText(helper.protect("039165175183194183188181110180189192110156179194197189192185"));
                    helper.waitingForNetwork = true;
                } else {
                    helper.waitingForNetwork = false;
                }
                helper.log(helper.protect("034147138153101134155134142145134145135138101130101") + netReady);

                // Loops only while the network is down. Every other path breaks out or continues
                // connectLoop.
                while (true) {
                    synchronized (helper.lock) {
                        netReady = helper.networkReady;
                    }
                    waitForNetwork:
                    {
                        // Without a network the attempt count is reset, stopped is raised and the
                        // check repeats every 3 s; a stop request ends the loop.
                        if (!netReady) {
                            attempt = 0;
                            synchronized (helper.stopLock) {
                                helper.stopped = true;
                                if (helper.stopRequested) {
                                    break connectLoop;
                                }
                            }
                            Thread.sleep(3000L);
                            continue;
                        }
                        helper.waitingForNetwork = false;
                        helper.updateNotification(helper.protect("030127171170170161159176165170163106106106"));
                        helper.setStatusText(helper.protect("030127171170170161159176165170163106106106"));
                    }
                    helper.log(helper.protect("030127171170170161159176165170163106106106"));

                    // An abort request ends the session without another connect().
                    if (helper.abortRequested) {
                        break;
                    }
                    helper.log(helper.protect("046160204203203194192209198203196139139139125125190209209194202205154155125") + attempt);
                    helper.log(helper.protect("048211196211196128200197204208197210142168165161164165178191162161163171181176") + helper.configName);

                    // For two fixed configuration names, a change in network state since start
                    // ends the session.
                    if ((helper.configName.equalsIgnoreCase(helper.protect("036144137107158145155145156155137157140145118171183181"))) ||
                            (helper.configName.equalsIgnoreCase(helper.protect("055215208146211224222227163229229162164162164209157210219222228211213225222221227157221212227")))) {
                        boolean wanNow = helper.isWanConnected(helper.appContext);
                        if (wanNow != wanAtStart) {
                            helper.log(
                                    wanAtStart + helper.protect("126284357367371357354357284322334321321284324353349352353366284352363353367284362363368284367369364364363366368284339325322325284297284335331284284321340325336325330323284357354284368369366353298298298298284357367371357354357302313313")
                                            + wanNow);
                            break;
                        }
                    }
                    // A true result counts as one more attempt. The failure reason is shown with
                    // the attempt number unless it is empty, starts with one of two fixed
                    // prefixes, or this is the first attempt.
                    if (connect()) {
                        helper.log(helper.protect("049170175178165164175176182170145145145131131170175178165164175176182170160161131") + lastMessage);
                        if ((lastMessage != null) && (!lastMessage.trim().equals("")) &&
                                (!lastMessage.startsWith(helper.protect("033134183178174171165163182167098142177169171176"))) &&
                                (!lastMessage.startsWith(helper.protect("027137155168172155168086124171162162"))) &&
                                attempt != 0) {
                            helper.showMessage(lastMessage + helper.protect("013059118") + attempt + helper.protect("016080086065126"));
                        }
                        attempt++;
                        continue connectLoop;
                    }

                    // A false result from connect() ends both loops, and the teardown follows.
                    helper.log(helper.protect("049170175178165164175176182170145145145131131170175178165164175176182170160161131") + lastMessage);
                    synchronized (helper.lock) {
                        if (!helper.connected) {
                            boolean stillConnecting = helper.connecting;
                        }
                    }
                    break;
                }
                break;
            }

            // Normal end of the loops: stops the timer and the tunnel before the shared teardown.
            try {
                if (timerThread != null) {
                    timerThread.interrupt();
                    timerThread = null;
                }
            } catch (Exception ex) {
            }
            helper.stopTunnel();

        } catch (Exception localException1) {
            helper.log(helper.protect("016104144149065") + localException1.toString());
        }

        // Teardown: removes the notification and stops the service before reporting the last
        // reason.
        helper.clearNotification();
        helper.log(helper.protect("021111162147158147152145"));
        stopSelf();

        // Shows lastMessage before it is cleared below, so the final reason reaches the user.
        helper.showMessage(lastMessage);

        synchronized (helper.lock) {
            helper.finished = true;
        }

        helper.setStatusText(helper.protect("028125162172156168167167158156173158157"));

        // With retry enabled the tunnel is stopped a second time. Without retry only the stopped
        // flag is raised.
        if (!(helper.isRetryEnabled())) {
            synchronized (helper.lock) {
                helper.stopped = true;
            }
        } else {
            helper.stopTunnel();
        }

        helper.log(helper.protect("045194191198202191204136173157162159158175166159185157169168168151151152") + helper.stopped);
        // Final state under helper.lock: not connected, not connecting, not busy, with no message,
        // then listeners are told through updateState.
        synchronized (helper.lock) {
            helper.finished = true;
            helper.connected = false;
            helper.connecting = false;
            lastMessage = "";
            helper.busy = false;
            helper.updateState(true);
        }
        try {
            // Closes the tun interface. A missing interface throws and is ignored.
            helper.vpnInterface.close();
        } catch (Exception | Error ex) {
        }
        helper.vpnInterface = null;

        synchronized (helper.lock) {
            // Cleared last, after every other piece of state has been reset.
            helper.running = false;
        }
    }
}
