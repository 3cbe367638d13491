/*
 * Main screen of a VPN client that checks a user's login, picks a server and starts the tunnel
 * service. onCreate reads the SIM country and copies bundled files into the app's files directory.
 * It merges the stored host set with the bundled one, restores the last saved login record and
 * fills the tweak spinner from a serialized server map. connect checks the name, password,
 * optional '#' access code and server choice, then claims helper.connectStarted under
 * helper.stateLockObj and asks VpnService.prepare for consent; the service is started from
 * onActivityResult, which connect calls directly when consent already exists. Remaining time is an
 * hour count kept in a small text file, reduced by the hours since a stored start time on each
 * refresh and raised by 6 in addTime. Most state lives in static fields of helper shared with
 * other classes, and the lifecycle methods keep helper.inForeground up to date for the ad loaders.
 */
package com.jalvira.bdsaver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tguru.pingpong.R;
import com.jalvira.bdsaver.reseller.Main2Activity;
import logging.TextBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import util.helper;

/**
 * Activity that also acts as a click listener; its onClick only copies the context and the proxy
 * checkbox into helper, and all other buttons use their own listener classes set in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    RewardedInterstitialAd rewardedAd;
    /**
     * Request codes that onActivityResult compares against: requestPick for a picked background
     * image, requestExtra and requestWarn when the result code is 2, and requestQr for a picked QR
     * image. connect asks for VPN consent with request code 0, which matches none of them.
     */
    int requestPick = 1;
    int requestExtra = 2;
    int requestWarn = 3;
    int requestQr = 4;
    TextView emailText;
    private Button unlockButton = null;
    EditText passwordField;
    CheckBox proxyBox;
    /**
     * The wrapped part matches the first three dotted numbers of an IPv4 address, each from 0 to
     * 255: 25[0-5] covers 250 to 255, 2[0-4][0-9] covers 200 to 249 and [01]?[0-9][0-9]? covers 0
     * to 199, so "192.168.1." matches and "256.1.1." does not.
     */
    String ipPattern = TextBuilder.combine("069178188191229186183191231262188229186183190231229186183195231262229186187231201229186183195231229186183195231201179174",
            TextBuilder.wrap("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."));
    private Spinner tweakSpinner = null;
    RadioButton radioOne;
    RadioButton radioTwo;
    private TextView balanceText;
    private Button timeLeftButton;
    /**
     * Snapshot taken in onStart of whether a session is pending or active; it decides whether
     * onStart loads an interstitial.
     */
    private static boolean active;
    public boolean enabled;
    /**
     * Set to true by onStart just before it builds an interstitial; the listener classes can see
     * it because it is static.
     */
    static boolean adReady = true;
    /**
     * These static views are assigned in onCreate, and statusText and primaryText hold the same
     * view, which is also stored in helper.statusText and helper.ipText.
     */
    public static TextView statusText;
    public static TextView infoText;
    public static Switch vpnSwitch;
    public static TextView primaryText;

    /**
     * The compiled Pattern is not stored, so creating the activity only checks that ipPattern
     * compiles; an invalid expression throws PatternSyntaxException here.
     */
    public MainActivity() {
        Pattern.compile(ipPattern);
    }

    /**
     * Starts a session from the form: it loads the server map, resets the session fields in helper
     * and checks the network, the name, the password and the optional access code. It then sets
     * connectStarted once and asks for VPN consent. Every rejection posts a status and a message
     * and returns before connectStarted is set, so the user can correct the form and try again.
     */
    public void connect() {
        // A second connect while a session is pending or active is refused here, before any
        // session field is reset.
        synchronized (helper.stateLockObj) {
            if (helper.pendingFlag || helper.activeFlag) {
                helper.appendLog(helper.protect("084282269284285282278200214214266267279283200265276282269265268289200273278200267279278278269267284273278271200277279268269214214214214214214214214214"));
                return;
            }
        }
        helper.appendLog(helper.protect("058162162162162162162162162162162162162162162162162162162162162162162162162162162162162162166166166"));
        // The server map is read fresh on each connect from the file named by helper.fileNameKey;
        // a missing or unreadable file ends the call after a debug toast and leaves all previous
        // session state untouched.
        String fileName = helper.fileNameKey;
        Map serversMap;
        try {
            String path = helper.appContext.getFilesDir() + "/" + fileName;
            try (FileInputStream s = new FileInputStream(path)) {
                serversMap = (Map) new ObjectInputStream(s).readObject();
            }
            helper.appendLog(serversMap.size() + helper.protect("037174186185185176174191107107177180183176153172184176107") + path);
        } catch (Exception ex) {
            helper.postToastIfDebug(helper.protect("070252239247173217252238241173242255255252255187173221249242238256242173255242246251256257238249249173257245242173238253253"));
            return;
        }
        // Clears every per-session field in helper so that hosts, addresses, proxy values and the
        // session id left over from an earlier session cannot reach the new one.
        helper.reconnecting = false;
        helper.authFailed = false;
        helper.freshSession = true;
        helper.remoteHost = "";
        helper.remotePort = "";
        helper.remoteIp = "";
        helper.localIp = "";
        helper.dnsServer = "";
        helper.proxyHost = "";
        helper.proxyPort = "";
        helper.sessionId = "";
        helper.lastStatus = "";
        helper.sharedFlag = false;
        helper.showMessage("");
        helper.appendLog(helper.protect("058162162162162162162162162162162162162162162162162162162162162162162162162162162162162162170170170"));
        // connectInProgress is raised before the connectivity check and lowered again on its
        // failure path. connectFailed is set on both helper and DeviceStateReceiver inside the
        // lock so the two stay in step.
        helper.connectInProgress = true;
        if (!helper.hasConnection()) {
            helper.connectInProgress = false;
            helper.postStatus(helper.protect("015109132132"));
            helper.showMessage(helper.protect("060200228221217235221152219231230230221219236152236231152193230236221234230221236152222225234235236166"));
            synchronized (helper.stateLockObj) {
                helper.connectFailed = true;
                DeviceStateReceiver.connectFailed = true;
                return;
            }
        }
        helper.appendLog(helper.protect("058162162162162162162162162162162162162162162162162162162162162162162162162162162162162162171171171"));
        // Skipped while a session is pending. When helper.isVpnActive reports a VPN but
        // helper.isServiceRunning reports none of this app's service, the connect stops. An
        // exception from either check is ignored and the connect goes on.
        synchronized (helper.stateLockObj) {
            if (!helper.pendingFlag) {
                try {
                    boolean vpnActive = helper.isVpnActive(helper.appContext);
                    boolean running = helper.isServiceRunning();
                    if (vpnActive && !running) {
                        helper.postStatus(helper.protect("015109132132"));
                        helper.showMessage(helper.protect("060200228221217235221152220225235219231230230221219236152199236224221234152206200198152222225234235236"));
                        return;
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Needs a selected item in tweakSpinner; the selected text is the key looked up in the
        // server map below.
        helper.selectedServer = tweakSpinner.getSelectedItem().toString();
        helper.serverName = helper.selectedServer;
        TextBuilder.logWithSuffix(new StringBuilder()
                        .append(helper.protect("060165165165165165165165165165165165165165165165165165165165165165165165165165165165165165170170170152")),
                helper.selectedServer, "015090091091");
        // The key is trimmed before lookup; a name with no entry in the map leads to scheduleRetry
        // and an early return.
        helper.serverValue = (String) serversMap.get(helper.selectedServer.trim());
        String value = helper.serverValue;
        if (value == null) {
            helper.postToastIfDebug(helper.protect("067212232247167210236256167245246251167237246252245235167181181167215243236232250236167249236246247236245167232247247"));
            helper.scheduleRetry();
            return;
        }
        // From here on selectedServer and serverHost hold the trimmed map value, not the spinner
        // text, while serverAddress keeps the untrimmed value and serverName keeps the spinner
        // text.
        helper.serverAddress = value;
        helper.selectedServer = helper.serverValue.trim();
        helper.serverHost = helper.selectedServer;
        helper.postStatus(helper.protect("030127171170170161159176165170163106106106"));
        helper.proxyEnabled = this.proxyBox.isChecked();
        helper.userName = emailText.getText().toString();
        String name = helper.userName;
        // The name must be 3 to 30 characters after trimming; a shorter or longer name falls
        // through to the message at the end of the method.
        if (name != null && name.trim().length() >= 3 && helper.userName.trim().length() <= 30) {
            helper.userName = helper.userName.trim();
            helper.appendLog(helper.protect("042188185192196185198130152157167164160149173179156153149152153166") + helper.serverName);
            TextBuilder.log(new StringBuilder().append(helper.protect("031167164171175164177109148146132145158136131")),
                    helper.userName);
            // A name-prefix rule tied to the selected server name: when serverName starts with the
            // given prefix, the user name must start with the other prefix, compared in lower
            // case.
            if (helper.serverName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                    .startsWith(helper.protect("016145138143078"))
                    && !helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                    .startsWith(helper.protect("015142135140"))) {
                helper.showMessage(helper.protect("037160190176107172107164186196187107161148155107155148153"));
                helper.postStatus(helper.protect("015109132132"));
                return;
            }
            // Outside special mode, names starting with "x" are refused. In special mode the
            // opposite holds for the two host prefixes checked below: those hosts accept only
            // names starting with "x". Each refusal appends the SIM country in brackets to the
            // message.
            if (!helper.isSpecialMode()) {
                if (helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                        .startsWith("x")) {
                    helper.showMessage(helper.protect("048180200201211128213211197210128206207212128211213208208207210212197196128187")
                            + helper.country + "]");
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
            } else {
                if (helper.serverHost.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                        .startsWith(helper.protect("016117109116068")
                                .toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))
                        && !helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                        .startsWith("x")) {
                    helper.showMessage(helper.protect("048180200201211128213211197210128206207212128211213208208207210212197196128187")
                            + helper.country + "]");
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
                if (helper.serverHost.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                        .startsWith(helper.protect("040164146164165146116199186196186197196178198181186127180192190")
                                .toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))))
                        && !helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                        .startsWith("x")) {
                    helper.showMessage(helper.protect("048180200201211128213211197210128206207212128211213208208207210212197196128187")
                            + helper.country + "]");
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
            }
            // The group is the lower-cased first letter of the name, or "z" when the name starts
            // with a digit or any other non-letter: "Bob" gives "b", "7abc" gives "z" and "_ab"
            // gives "z".
            helper.userGroup = "z";
            if (Character.isDigit(helper.userName.charAt(0))) {
                helper.userGroup = "z";
            }
            if (Character.isLetter(helper.userName.charAt(0))) {
                helper.userGroup = helper.userName.substring(0, 1)
                        .toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")));
            }
            // applyUserGroup sees the one-letter group; the three-letter group chosen for '#'
            // codes further down is assigned after this call.
            helper.applyUserGroup();
            // Stays -1 unless profiles are enabled and the server spinner returns a position; any
            // exception or error from that call keeps -1.
            helper.profileIndex = -1;
            if (helper.hasProfiles) {
                try {
                    helper.profileIndex = helper.serverSpinner.getSelectedItemPosition();
                } catch (Exception | Error ex) {
                }
            }
            // access codes: '#', three letters, then a number of at least 100
            if (helper.userName.startsWith("#")) {
                String code = helper.userName;
                // The code must be 6 to 30 characters after trimming. With the checks below,
                // "#abc123" passes: characters 1 to 3 are letters, character 4 is a digit and
                // "123" parses to at least 100.
                if (code == null || code.trim().length() < 6 || helper.userName.trim().length() > 30) {
                    helper.showMessage(helper.protect("070221249242238256242173210251257242255173259238249246241173226256242255214241173173195173186173192189173249242251244257245"));
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
                // Only the first digit is checked here; a later non-digit makes Long.parseLong
                // throw, and that is reported by the catch below with its own message.
                if (!Character.isLetter(helper.userName.charAt(1)) || !Character.isLetter(helper.userName.charAt(2))
                        || !Character.isLetter(helper.userName.charAt(3)) || !Character.isDigit(helper.userName.charAt(4))) {
                    helper.showMessage(helper.protect("037148185193172183180175107185176194107160190176189148143"));
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
                try {
                    // The number is everything from index 4 on, so "#abc099" parses to 99 and is
                    // refused, while "#abc100" is accepted.
                    if (Long.parseLong(helper.userName.substring(4)) < 100L) {
                        helper.showMessage(helper.protect("037148185193172183180175107185176194133160190176189148143"));
                        helper.postStatus(helper.protect("015109132132"));
                        return;
                    }
                } catch (Exception ex) {
                    helper.showMessage(helper.protect("037148185193172183180175107185176194120160190176189148143"));
                    helper.postStatus(helper.protect("015109132132"));
                    return;
                }
                // For access codes the group becomes the three letters after '#', for example
                // "abc" for "#abc123", replacing the one-letter group.
                helper.userGroup = "" + helper.userName.charAt(1) + helper.userName.charAt(2) + helper.userName.charAt(3);
            }
            if (helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                    .startsWith(helper.protect("016149134148149"))
                    || helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")))
                    .startsWith(helper.protect("018071152137151152"))) {
                helper.postToastIfDebug(helper.protect("025118168166167162160152165109083") + helper.userGroup);
            }
            helper.customHost = "";
            // "user@host" picks a custom host, resolved to one of its addresses
            if (helper.userName.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).indexOf("@")
                    != -1) {
                String full = helper.userName;
                // The name is the text before the first '@' and the host is the text between the
                // first and second '@'; a name ending in '@' gives an empty host, which is not
                // looked up, so no custom host is used.
                helper.userName = full.split("@")[0].trim();
                // The limit of -1 keeps trailing empty parts, so index 1 exists whenever the name
                // contains '@'. The name part is not checked again against the 3 to 30 rule.
                helper.customHost = full.split("@", -1)[1].trim();
                if (!helper.customHost.equals("")) try {
                    // Any failure of the lookup or the random pick leaves customHost holding the
                    // host text as typed; on success one of the resolved addresses is chosen at
                    // random each connect.
                    InetAddress[] addresses = InetAddress.getAllByName(helper.customHost);
                    String hostAddress = addresses[new Random().nextInt(addresses.length)].getHostAddress();
                    if (hostAddress != null) {
                        helper.customHost = hostAddress;
                    }
                } catch (Exception | Error ex) {
                }
            }
            helper.userPassword = passwordField.getText().toString();
            String pass = helper.userPassword;
            // The password must be 3 to 25 characters after trimming; otherwise the method ends
            // with the message just before the name-length message.
            if (pass != null && pass.trim().length() >= 3 && helper.userPassword.trim().length() <= 25) {
                helper.userPassword = helper.userPassword.trim();
                // In special mode, "x" names get an "A" prepended to the password unless it
                // already starts with one, so "pass" becomes "Apass" and "Apass" is left as it is.
                if (helper.isSpecialMode() && helper.userName.toLowerCase(new Locale(helper.protect("013128137"),
                        helper.protect("013112110"))).startsWith("x")) {
                    try {
                        if (!helper.userPassword.startsWith("A")) {
                            helper.userPassword = "A" + helper.userPassword;
                        }
                    } catch (Exception ex) {
                        helper.showMessage(helper.protect("045177204201200193122202187205205209201204190122192201204199187206122181")
                                + helper.country + "]");
                        helper.postStatus(helper.protect("015109132132"));
                        return;
                    }
                }
                // Access codes need a password derived from the code number; setVerifyUrl is
                // called first, whatever the outcome of the check.
                if (helper.userName.startsWith("#")) {
                    helper.setVerifyUrl(helper.protect("058221233233229232175164164219222231218215214232218163220228228220225218214229222232163216228226164"));
                    String code = helper.userName;
                    String password = helper.userPassword;
                    int valid;
                    try {
                        // reversed digits of number * 39435 must match password chars 0, 2 and 4
                        long number = Long.parseLong(code.toUpperCase().substring(4)) * 39435L;
                        String reversed = new StringBuffer("" + number).reverse().toString();
                        if (("" + reversed.charAt(0) + reversed.charAt(1) + reversed.charAt(2))
                                .equals("" + password.charAt(0) + password.charAt(2) + password.charAt(4))) {
                            valid = 1;
                        } else {
                            valid = 0;
                        }
                    } catch (Exception ex) {
                        helper.postToastIfDebug(helper.protect("031136173181160171168163095148178164177136131"));
                        valid = 0;
                    }
                    if (valid == 0) {
                        helper.showMessage(helper.protect("052178215223202213210205137178173137185202220220224216219205137205206221206204221206205"));
                        helper.postStatus(helper.protect("015109132132"));
                        return;
                    }
                }
                // Test and set under the lock, so only the first caller gets past this point;
                // nothing in this method clears connectStarted again.
                synchronized (helper.stateLockObj) {
                    if (helper.connectStarted) {
                        return;
                    }
                    helper.connectStarted = true;
                }
                helper.appendLog(helper.protect("042199188195179189194200199200194192116116116188181194184192185198"));
                try {
                    // ConnectGuard runs 5000 ms later on the calling thread's Looper. If the
                    // thread has no Looper, new Handler() throws, the catch drops the error and no
                    // guard is posted.
                    new Handler().postDelayed(new ConnectGuard(this), 5000L);
                } catch (Exception ex) {
                }
                // prepare returns an Intent only when the user has not yet granted VPN consent.
                // That Intent is started with request code 0 and its result arrives in
                // onActivityResult. A null means consent already exists, so onActivityResult is
                // called directly with RESULT_OK and starts the service through the last branch
                // there.
                Intent intent = VpnService.prepare(getApplicationContext());
                Set set = null;
                if (intent != null) {
                    startActivityForResult(intent, 0);
                } else {
                    onActivityResult(0, RESULT_OK, null);
                }
                try {
                    // Saves the login for the next onCreate, including the tweak as the selected
                    // item's text; onCreate first tries that text as a number and then matches it
                    // against the domain names.
                    File f = new File(getApplicationContext().getFilesDir() + helper.protect("024095148145164145097094148146"));
                    SessionRecord rec = new SessionRecord();
                    rec.setTweak("" + tweakSpinner.getSelectedItem());
                    rec.setName(helper.userName);
                    rec.setPassword(helper.userPassword);
                    rec.setMode(helper.serviceMode);
                    rec.setScreenState(helper.screenState);
                    rec.setStateCode(helper.stateCode);
                    rec.setSharedFlag(helper.sharedFlag);
                    rec.setSessionToken(helper.sessionToken);
                    FileOutputStream s = new FileOutputStream(f);
                    ObjectOutputStream os = new ObjectOutputStream(s);
                    os.writeObject(rec);
                    os.close();
                    s.close();
                } catch (Exception ex) {
                }
                try {
                    // Adds serverHost to the stored host set, the same file that onCreate merges
                    // with the bundled copy and resetApp deletes.
                    String hostsFile = helper.protect("024095148145164145098094148146");
                    File f = null;
                    try {
                        f = new File(getApplicationContext().getFilesDir() + hostsFile);
                        FileInputStream s = new FileInputStream(f);
                        ObjectInputStream os = new ObjectInputStream(s);
                        set = (HashSet) os.readObject();
                        try {
                            os.close();
                            s.close();
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                    }
                    // A host file that is missing or cannot be read leaves set null, so it is
                    // replaced by an empty set and the file is rewritten holding only serverHost.
                    if (set == null) {
                        set = new HashSet<>();
                    }
                    set.add(helper.serverHost);
                    FileOutputStream s = new FileOutputStream(f);
                    ObjectOutputStream os = new ObjectOutputStream(s);
                    os.writeObject(set);
                    os.close();
                    s.close();
                } catch (Exception ex) {
                }
                return;
            }
            // Reached when the password length check fails; the last line of the method answers a
            // failed name length check.
            helper.showMessage(helper.protect("051182210203199217203134171212218203216134220199210207202134182199217217221213216202"));
            helper.postStatus(helper.protect("015109132132"));
            return;
        }
        helper.showMessage(helper.protect("070221249242238256242173210251257242255173259238249246241173226256242255214241173173192173186173192189173249242251244257245"));
        helper.postStatus(helper.protect("015109132132"));
    }

    /**
     * Decodes a barcode from an image file: it returns null when the file is not a decodable image
     * and throws NotFoundException when ZXing finds no code. It throws FileNotFoundException when
     * the path does not exist.
     */
    public static String decodeQr(String imagePath, Map hints) throws NotFoundException, FileNotFoundException {
        FileInputStream in = new FileInputStream(new File(imagePath));
        Bitmap image = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (Exception ex) {
        }
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // One int per pixel in ARGB form, row by row; the bitmap is recycled once the pixels are
        // copied, since only the array is used afterwards.
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        image.recycle();
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        // HybridBinarizer turns luminance into black and white per local block, and
        // MultiFormatReader tries each supported barcode format with the given hints.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = new MultiFormatReader().decode(bitmap, hints);
        return result.getText();
    }

    /**
     * Builds and loads an interstitial and hands the progress dialog to InterstitialListener. If
     * building or loading throws, the dialog is dismissed here so it does not stay on screen.
     */
    private void showInterstitial(final ProgressDialog progressDialog) {
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(helper.protect("067234232180232247247180247252233180185184183184186190185191190187184186184183186192182185185191185183189189183189187"));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            helper.appendLog(helper.protect("030165170176175176170092092157160160160160"));
            interstitialAd.setAdListener(new InterstitialListener(this, progressDialog, interstitialAd));
        } catch (Exception ex) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ne) {
                }
            }
        }
    }

    /**
     * Stores a background image path by putting it in the name field of an otherwise empty
     * SessionRecord; loadBackgroundPath reads the same file and field back. Failures are ignored
     * and the old path stays.
     */
    private void saveBackgroundPath(String path) {
        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("031110163160179160158179167164172164109163161"));
            SessionRecord rec = new SessionRecord();
            rec.setName(path);
            FileOutputStream s = new FileOutputStream(f);
            ObjectOutputStream os = new ObjectOutputStream(s);
            os.writeObject(rec);
            os.close();
            s.close();
        } catch (Exception nf) {
        }
    }

    /**
     * Works out the hours left: it loads the stored hour count into helper.reconnectDelay, loads
     * or creates the start time and subtracts the whole hours since then. It then shows the
     * result. Neither number is written back, so each refresh starts again from the stored count.
     * For example, a stored 10 with a start 7.5 hours ago shows 3.
     */
    final void refreshTimeLeft() {
        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098165152170148165151097151149"));
            helper.appendLog(helper.protect("051184203211199207212207212205134134167170134185174181189134186175179171199134163134") + helper.reconnectDelay);
            // A missing file or a file that does not parse as an int leaves reconnectDelay at its
            // current value.
            if (f.exists()) {
                // The whole file is read into a byte array of its length and parsed as a decimal
                // int.
                byte[] content = new byte[Integer.valueOf(f.length() + "").intValue()];
                FileInputStream s = new FileInputStream(f);
                DataInputStream os = new DataInputStream(s);
                os.readFully(content);
                os.close();
                s.close();
                String result = new String(content);
                helper.reconnectDelay = Integer.parseInt(result);
                helper.appendLog(helper.protect("051184203211199207212207212205134134167170134185174181189134186175179171200134163134") + helper.reconnectDelay);
            }
        } catch (Exception nf) {
        }

        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("034116174179184185166177177164185174178170115169167"));
            // The start time is stored as epoch milliseconds in text; on first run it is set to
            // now and written, so the count shown starts undiminished.
            if (f.exists()) {
                byte[] content = new byte[Integer.valueOf(f.length() + "").intValue()];
                FileInputStream s = new FileInputStream(f);
                DataInputStream os = new DataInputStream(s);
                os.readFully(content);
                os.close();
                s.close();
                String result = new String(content);
                helper.lastConnectTime = Long.parseLong(result);
                helper.appendLog(helper.protect("045169198190122163200205206187198198187206195201200122195206122195205122") + helper.lastConnectTime);
            } else {
                helper.lastConnectTime = new Date().getTime();
                FileOutputStream s = new FileOutputStream(f);
                s.write((helper.lastConnectTime + "").getBytes());
                s.close();
                helper.appendLog(helper.protect("046171162180125125166203208209190201201190209198204203125198209125198208125") + helper.lastConnectTime);
            }
            // Integer division drops partial hours: 7 h 59 min counts as 7. The result can go
            // below zero once more hours have passed than the stored count holds.
            int hours = (int) ((new Date().getTime() - helper.lastConnectTime) / 1000 / 60 / 60);
            helper.appendLog(helper.protect("073261248249261248262251252257250179179251258266255258257250242252263242261248256244252257242252257262263244255255248247179208179") + hours);
            helper.appendLog(helper.protect("066246233234246233247236237242235164164236233240244233246178246233241229237242237242235227248237241233181164193164") + helper.reconnectDelay);
            helper.reconnectDelay = helper.reconnectDelay - hours;
            helper.appendLog(helper.protect("066246233234246233247236237242235164164236233240244233246178246233241229237242237242235227248237241233182164193164") + helper.reconnectDelay);
        } catch (Exception ex) {
        }

        try {
            Random random = new Random();
            random.nextInt(2);
            random.nextInt(2);
            balanceText.setText(helper.protect("024114145156145158147149106080") + helper.reconnectDelay
                    + helper.protect("019071111150156153154"));
            timeLeftButton.setText(helper.protect("064161161194229229161195226237226239228230161227250161248226245228233234239232161215234229230240161194229161161"));
            // Below 6 hours the balance text gets a different suffix from the one used for larger
            // counts.
            if (helper.reconnectDelay < 6) {
                balanceText.setText(helper.protect("024114145156145158147149106080") + helper.reconnectDelay
                        + helper.protect("043119159198204201202119127119163198206119153184195184197186188119128"));
            }
            balanceText.setTextColor(Color.parseColor(helper.protect("021077099109099107099108")));
            if (helper.reconnectDelay < 6) {
                balanceText.setTextColor(Color.parseColor(helper.protect("021077099109099107099108")));
            }
        } catch (Exception ne) {
        }
    }

    /**
     * Returns the login record saved by connect, or null when the file is missing or cannot be
     * read as a SessionRecord; onCreate checks for null before restoring fields.
     */
    private SessionRecord loadRecord() {
        SessionRecord result = null;
        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("024095148145164145097094148146"));
            FileInputStream s = new FileInputStream(f);
            ObjectInputStream os = new ObjectInputStream(s);
            result = (SessionRecord) os.readObject();
            os.close();
            s.close();
        } catch (Exception nf) {
        }
        return result;
    }

    /**
     * Returns the saved background path only when the record exists, the name is not blank and the
     * file at that path still exists; every other case, including read errors, gives null.
     */
    private String loadBackgroundPath() {
        try {
            File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("031110163160179160158179167164172164109163161"));
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            SessionRecord rec = (SessionRecord) ois.readObject();
            String imgPath = rec.getName();
            ois.close();
            fis.close();
            if (imgPath == null || imgPath.trim().equals("")) {
                return null;
            }
            File imageFile = new File(imgPath);
            if (!imageFile.exists()) {
                return null;
            }
            return imgPath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds 6 hours to the remaining time under helper.connectLock. It reloads the stored count,
     * moves it up to the elapsed hours if it has fallen behind, adds 6, writes it and refreshes
     * the display.
     */
    final void addTime() {
        helper.logEvent(helper.protect("049165196207196209198200131164199199200199131214216198198200214214201216207207220"));
        synchronized (helper.connectLock) {
            try {
                File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098165152170148165151097151149"));
                helper.appendLog(helper.protect("051184203211199207212207212205134134167170134185174181189134186175179171199134163134") + helper.reconnectDelay);
                if (f.exists()) {
                    byte[] content = new byte[Integer.valueOf(f.length() + "").intValue()];
                    FileInputStream s = new FileInputStream(f);
                    DataInputStream os = new DataInputStream(s);
                    os.readFully(content);
                    os.close();
                    s.close();
                    String result = new String(content);
                    helper.reconnectDelay = Integer.parseInt(result);
                    helper.appendLog(helper.protect("051184203211199207212207212205134134167170134185174181189134186175179171200134163134") + helper.reconnectDelay);
                }
            } catch (Exception nf) {
            }

            try {
                // Uses helper.lastConnectTime as loaded by an earlier refreshTimeLeft. Stored 10
                // and 7 elapsed hours give 16, so the display goes from 3 to 9. Stored 4 and 7
                // elapsed hours give 7 + 6 = 13, so the display restarts at 6 instead of -3 + 6.
                int hours = (int) ((new Date().getTime() - helper.lastConnectTime) / 1000 / 60 / 60);
                int dif = helper.reconnectDelay - hours;
                if (dif < 0) {
                    helper.reconnectDelay = hours;
                }
                helper.reconnectDelay = helper.reconnectDelay + 6;
            } catch (Exception ex) {
            }

            try {
                // Writes the new count as decimal text over the old file, the form refreshTimeLeft
                // and this method parse.
                File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098165152170148165151097151149"));
                FileOutputStream s = new FileOutputStream(f);
                s.write((helper.reconnectDelay + "").getBytes());
                s.close();
                helper.appendLog(helper.protect("073229248256244252257252257250179179212215179230219226234179231220224216214179234261252263248257179263258179249252255248179208179") + helper.reconnectDelay);
            } catch (Exception nf) {
            }
        }
        // Intrinsic locks are reentrant, so refreshTimeLeft may also be called by a thread that
        // already holds connectLock.
        synchronized (helper.connectLock) {
            refreshTimeLeft();
        }
    }

    /**
     * Loads a rewarded interstitial only while inForeground is true. The lifecycle methods keep that
     * flag true from onStart/onResume until onPause/onStop.
     */
    final void loadRewardedAd() {
        try {
            // The callback is created before the foreground check, but the load call that uses it
            // is skipped when the screen is in the background.
            RewardedLoadCallback adLoadCallback = new RewardedLoadCallback(this);
            helper.logEvent(helper.protect("030136171157160165170163092125160106106106"));
            if (!helper.inForeground) {
                return;
            }
            RewardedInterstitialAd.load(this,
                    helper.protect("067234232180232247247180247252233180185184183184186190185191190187184186184183186192182190184184189191188185186192187"),
                    new AdRequest.Builder().build(), adLoadCallback);
        } catch (Exception nf) {
        }
    }

    final void loadInterstitial() {
        try {
            helper.logEvent(helper.protect("061208235223220239228233226155155206224237241224237238169169155203231224220238224155242220228239169169169"));
            // The monitor thread starts before the inForeground check, so it runs even when no ad is
            // loaded.
            helper.startMonitorThread();
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(helper.protect("067234232180232247247180247252233180185184183184186190185191190187184186184183186192182185185191185183189189183189187"));
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad object is built before this check and is left unused when the screen is not
            // in front.
            if (!helper.inForeground) {
                return;
            }
            interstitialAd.loadAd(adRequest);
            helper.appendLog(helper.protect("033171176182181182176111116098098163166166166166"));
            // The listener is attached after loadAd, with the ad itself, so
            // InterstitialShowListener can act on the same instance.
            interstitialAd.setAdListener(new InterstitialShowListener(this, interstitialAd));
        } catch (Exception ne) {
        }
    }

    /**
     * Returns the one receiver kept in helper.networkReceiver, creating a StatusReceiver for this
     * activity when none exists. unregisterDeviceReceiver clears the field, so the next onStart
     * gets a fresh receiver.
     */
    public BroadcastReceiver getDeviceReceiver() {
        if (helper.networkReceiver != null) {
            return helper.networkReceiver;
        }
        System.out.println(helper.protect("046138138175194196198208209194207175194192194198211194207125207194192211207"));
        helper.networkReceiver = new StatusReceiver(this);
        helper.appendLog(helper.protect("043198197169188186188192205188119119119201188190202192203188201188187") + helper.networkReceiver);
        return helper.networkReceiver;
    }

    /**
     * Sets the screen background from a picked gallery image and saves its path for the next
     * onCreate. Any exception or error, including a null cursor, ends in a debug toast with the
     * message.
     */
    public void setBackgroundFromIntent(Intent data) {
        try {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column gives the file system path of the picked image, which is
            // what decodeFile and saveBackgroundPath need.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            LinearLayout backgroundLayout = findViewById(R.id.baba);
            ImageView qrImage = findViewById(R.id.tranld);
            qrImage.setOnClickListener(new ButtonClickListener(this));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            // Up to four more decode attempts follow a failed first one, each followed by a
            // one-second sleep on the calling thread. If every attempt fails, up to four seconds
            // pass before the toast.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(picturePath, options);
                Thread.sleep(1000L);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(picturePath, options);
                Thread.sleep(1000L);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(picturePath, options);
                Thread.sleep(1000L);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(picturePath, options);
                Thread.sleep(1000L);
            }
            if (bitmap == null) {
                helper.postToastIfDebug(helper.protect("127324369369366369287370356371371360365358370287360364352358356301287302287287335363356352370356287358366287371366287335324337332328338338328334333287352365355287356365352353363356287338339334337320326324287335356369364360370370360366365"));
                return;
            }
            backgroundLayout.setBackground(new BitmapDrawable(this.getApplicationContext().getResources(), bitmap));
            backgroundLayout.invalidate();
            // The path is saved only after the background has been set, so a failed decode keeps
            // the earlier saved image.
            saveBackgroundPath(picturePath);
        } catch (Exception mn) {
            helper.postToastIfDebug(helper.protect("067204249249246249193167215243236232250236167250236243236234251167203240237237236249236245251167208244232238236193167") + mn.getMessage());
        } catch (Error mn) {
            helper.postToastIfDebug(helper.protect("067204249249246249193167215243236232250236167250236243236234251167203240237237236249236245251167208244232238236193167") + mn.getMessage());
        }

    }

    /**
     * Clears stored state: it deletes a fixed list of files in the files directory, each in its
     * own try so one failure does not stop the rest. File.delete simply returns false for a file
     * that is not there. The app is then relaunched through its launch Intent with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    void resetApp() {
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("031110170164184158146142130138146109163161113")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("039125185179199173182175123188179194187175187175124178176128")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("049146206200220194182178177164175172145199197149144198207210216199201213210209215")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("046140200194214188168158169172139193191143138192201204210193195207204203209")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("045137197191211185165155166169136190188140135209191188205201189197191206")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("051149209203223197177167178181148202200152147185181169175178167186189175186186171184")); file.delete(); } catch (Exception nee) { }
        // Among the deleted files are the host set that connect and onCreate update and the login
        // record read by loadRecord.
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("024095148145164145098094148146")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("022092152146166091145143095")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161137177174163178171112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161132167169183176171112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161155167174174177185112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161149145144131142139112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("028104164158178152141133140103157155107")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("028104164158178152133122133103157155107")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("027101161155175149126119100154152104")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("036119187181169180180167179173193167144137118172170122")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("030107167161181155135125136139106160158110")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("028104164158178152136135126103157155107")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161141131143131142131112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("034116176170190164153156142153153138151115169167119")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("036119179173193167159144137156155137152152118172170122")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("033113173167187161137145145137142135112166164116")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("030107167161181155126168177161106160158110")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("031110170164184158129171160162170109163161113")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("028104164158178152140140133103157155107")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("034116176170190164152152145164147138156115169167119")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("034116176170190164152152145164138147136115169167119")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("042131191185205179199181199200181179199185198202185198130184182134")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("051149217211199210210197209203223197217199217218199197217203216220203216148202200152")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("040128188182202176149146158154176196182195199182195127181179131")); file.delete(); } catch (Exception nee) { }
        try { File file = new File(this.getApplicationContext().getFilesDir() + helper.protect("043134194188208182154166164164166165182202188201205188201133187185137")); file.delete(); } catch (Exception nee) { }
        // The same file that onCreate deletes once it grows past 50000 bytes.
        try { File f = new File(helper.appContext.getFilesDir() + helper.protect("021089151163088150153145")); f.delete(); } catch (Exception nee) {}
        Intent launchIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The shared receiver is unregistered before relaunch; onStart registers a new one.
        unregisterDeviceReceiver();
        startActivity(launchIntent);
    }

    public void unregisterDeviceReceiver() {
        try {
            if (helper.networkReceiver != null) {
                // unregisterReceiver throws when the receiver is not registered with this
                // activity; in that case the catch skips the line that clears
                // helper.networkReceiver.
                unregisterReceiver(helper.networkReceiver);
                helper.networkReceiver = null;
            }
        } catch (Exception ne) {
        }
    }

    /**
     * Checks a picked background first, then a QR image, then the two result code 2 cases. Any
     * other RESULT_OK, such as request code 0 from VPN consent or the direct call from connect,
     * starts the tunnel service.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        helper.appendLog(helper.protect("034180179134168185174187174185190151170184186177185"));
        if (requestCode == requestPick && resultCode == RESULT_OK && data != null) {
            setBackgroundFromIntent(data);
            return;
        }
        String path = null;
        try {
            // A QR image is read by path from MediaStore and decoded. Its text is Base64-decoded,
            // each byte XORed with 5 and turned into a string with the given charset; for example,
            // a byte 0x61 becomes 0x64.
            if (requestCode == requestQr && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                helper.postToastIfDebug(helper.protect("018106141144137094") + path);
                Map<EncodeHintType, ErrorCorrectionLevel> hintsMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
                hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                String charsetName = helper.protect("018121120106081092");
                String qrText = decodeQr(path, hintsMap);
                // When decodeQr returns null this line throws, and the outer catch shows the
                // exception message as a debug toast.
                qrText = qrText.trim();
                try {
                    byte[] bytes = Base64.decode(qrText, Base64.DEFAULT);
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] ^= 5;
                    }
                    qrText = new String(bytes, charsetName);
                } catch (Exception ex) {
                    helper.postToastIfDebug(helper.protect("057183228228225228172146181211224146224225230146196215211214146216228225223146187223211217215146") + ex.getMessage());
                    return;
                }
                // String.split drops trailing empty parts, so "a&b&c&" gives 3 parts and is
                // refused; exactly four parts are needed: state, URL, code and alias.
                int tokensCount = qrText.split("&").length;
                if (tokensCount != 4) {
                    helper.postToastIfDebug(helper.protect("049166196213199131166210213213216211215200199145131181200196199131168213213210213"));
                    helper.postToastIfDebug(helper.protect("049166196213199131166210213213216211215200199145131181200196199131168213213210213"));
                    return;
                }
                String decState = qrText.split("&")[0];
                helper.postToastIfDebug(helper.protect("027119153170159172151170159164157086") + decState
                        + helper.protect("054140140178222219217140181217205211209140154154188216209205223209140195205213224154154154"));
                String decUrl = qrText.split("&")[1];
                String decCode = qrText.split("&")[2];
                String decAlias = qrText.split("&")[3];

                helper.postToastIfDebug(helper.protect("027119153170159172151170159164157086") + decState
                        + helper.protect("054140140178222219217140181217205211209140154154188216209205223209140195205213224154154154"));

                // The four fields go to ResultDialogTask together with this activity, and the
                // method returns without reaching the service branch below.
                new ResultDialogTask(this, this, decState, decUrl, decCode, decAlias).execute((Void) null);
                return;
            }
        } catch (Exception ex) {
            helper.postToastIfDebug(ex.getMessage());
            return;
        } catch (Error e) {
            helper.postToastIfDebug(e.getMessage());
            return;
        }
        // Another screen can return the same four '&'-separated fields as a string extra with
        // result code 2; here the text is used as it is, with no Base64 or XOR step.
        if (resultCode == 2 && requestCode == requestExtra
                && data != null) {
            int tokensCount = data.getStringExtra(helper.protect("018149150151152150")).split("&").length;
            if (tokensCount != 4) {
                helper.postToastIfDebug(helper.protect("049166196213199131166210213213216211215200199145131181200196199131168213213210213"));
                helper.postToastIfDebug(helper.protect("049166196213199131166210213213216211215200199145131181200196199131168213213210213"));
                return;
            }
            String decState = data.getStringExtra(helper.protect("018149150151152150")).split("&")[0];
            helper.postToastIfDebug(helper.protect("027119153170159172151170159164157086") + decState
                    + helper.protect("060152152190234231229152202221217228152187217234220152166166200228221217235221152207217225236166166166"));
            String decUrl = data.getStringExtra(helper.protect("018149150151152150")).split("&")[1];
            String decCode = data.getStringExtra(helper.protect("018149150151152150")).split("&")[2];
            String decAlias = data.getStringExtra(helper.protect("018149150151152150")).split("&")[3];

            helper.postToastIfDebug(helper.protect("027119153170159172151170159164157086") + decState
                    + helper.protect("060152152190234231229152202221217228152187217234220152166166200228221217235221152207217225236166166166"));

            new ResultDialogTask(this, this, decState, decUrl, decCode, decAlias).execute((Void) null);
            return;
        }

        // A warning screen returning result code 2 only leads to a debug toast.
        if (resultCode == 2 && requestCode == requestWarn
                && data != null) {
            helper.postToastIfDebug(helper.protect("039156179197110150179175178179192110161179194110136110157153"));
            return;
        }

        if (resultCode == RESULT_OK) {
            // helper.buildVpnIntent may return null, in which case no service is started. From
            // Android O on, a service started with startForegroundService must call
            // startForeground soon after, or the system stops the app.
            Intent intent = helper.buildVpnIntent(); if (intent == null) { return; }
            helper.appendLog(helper.protect("054153153153153153153153153153153223222226207153153153153153153153153153153153153153153153"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { startForegroundService(intent); } else { startService(intent); }
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        // Refreshes helper.appContext and helper.proxyEnabled from this activity on any click
        // routed here.
        helper.appContext = getApplicationContext();
        helper.proxyEnabled = proxyBox.isChecked();
        view.getId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Exit calls helper.shutdown and finish before ending the process with System.exit(1).
        if (id == R.id.exit) {
            helper.shutdown();
            this.finish();
            System.exit(1);
            android.os.Process.killProcess(android.os.Process.myPid());
            return false;
        }

        if (id == R.id.reset) {
            resetApp();
            return true;
        }

        if (id == R.id.battery) {
            // Opens this app's system details page, built from a package URI with getPackageName.
            Intent batteryIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(helper.protect("021154139141149139145143"), getPackageName(), null);
            batteryIntent.setData(uri);
            startActivity(batteryIntent);
            return true;
        }

        if (id == R.id.battery_opt) {
            // The battery optimization list exists from Android M on; older versions do nothing
            // here, and both versions return true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivityForResult(intent, 0);
                helper.postToastIfDebug(helper.protect("147377395402395393410355356326359402402326391406406409326355356326377395402395393410326381398399410395326370391392395402326380374372326326355356326326362399409391392402395326360391410410395408415326373406410399403399416391410399405404341326362405404333410326359402402405413340"));
                helper.postToastIfDebug(helper.protect("147377395402395393410355356326359402402326391406406409326355356326377395402395393410326381398399410395326370391392395402326380374372326326355356326326362399409391392402395326360391410410395408415326373406410399403399416391410399405404341326362405404333410326359402402405413340"));
            }

            return true;
        }

        if (id == R.id.reseller) {
            // The reseller screen opens only while a session is pending and the service is
            // running; otherwise a message is posted through postHandlerR.
            if (!helper.pendingFlag || !helper.isServiceRunning()) {
                helper.postHandlerR(helper.protect("046173201194190208194125192204203203194192209125179173171125195198207208209"));
                return true;
            }
            // Any one check can block opening. The checks are: an installed package whose
            // lower-cased name contains the given text, DeviceUtils.isSupportedRegion() returning
            // false, a test-keys build or root files, and an active Wi-Fi connection. An exception
            // from any of them also blocks, with its own toast.
            boolean startResellerActivity = true;
            try {
                // Each installed package name is lower-cased with a fixed locale and searched for
                // the given text; the first match ends the loop.
                List<PackageInfo> apps = helper.appContext.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < apps.size(); i++) {
                    PackageInfo p = apps.get(i);
                    String name = p.applicationInfo.packageName;
                    if (name != null) {
                        String lowerName = name.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))).trim();
                        int index = lowerName.indexOf(helper.protect("019148136142144154146"));
                        if (index != -1) {
                            helper.postToastIfDebug(helper.protect("055191219212208226212143227225232143216221143208221222227215212225143188222209216219212157160"));
                            startResellerActivity = false;
                            break;
                        }
                    }
                }
                if (!DeviceUtils.isSupportedRegion()) { helper.postToastIfDebug(helper.protect("042151195201194200198205116162195200116199201196196195198200185184")); startResellerActivity = false; }
                if (helper.isTestKeysBuild() || helper.hasRootFiles()) { helper.postToastIfDebug(helper.protect("055191219212208226212143227225232143216221143208221222227215212225143188222209216219212157161")); startResellerActivity = false; }
                if (helper.isWifiConnected(helper.appContext) || helper.isWifiActive(helper.appContext)) { helper.postToastIfDebug(helper.protect("048164193212193128195207206206197195212201207206128206207212128198207213206196")); startResellerActivity = false; }
            } catch (Exception nfe) {
                helper.postToastIfDebug(helper.protect("055191219212208226212143227225232143216221143208221222227215212225143188222209216219212157162"));
                return true;
            }
            if (!startResellerActivity) {
                return true;
            }
            // Reached only when every check above passed without an exception.
            Intent i = new Intent(getApplicationContext(), Main2Activity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the device receiver for this start/stop cycle, marks the screen as visible through
     * inForeground and refreshes the remaining time. When a session is pending or active and the SIM
     * country is in the list, it also loads an interstitial.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The filter is built for one action; the receiver comes from getDeviceReceiver and is
            // unregistered in onStop, so registration follows the start and stop cycle.
            IntentFilter filter = new IntentFilter(helper.protect("018148141146143141"));
            filter.addAction(helper.protect("018148141146143141"));
            this.registerReceiver(this.getDeviceReceiver(), filter);
            helper.appendLog(helper.protect("051182207212209207134134200216213199202201199217218134216203205207217218203216203202"));
        } catch (Exception e) {
        }
        if (helper.appContext == null) {
            helper.appContext = getApplicationContext();
        }
        helper.inForeground = true;
        // refreshTimeLeft runs under connectLock, as in addTime and onCreate, so the count file is
        // not rewritten while it is being read.
        synchronized (helper.connectLock) {
            refreshTimeLeft();
        }
        synchronized (helper.stateLockObj) { if (helper.pendingFlag || helper.activeFlag) { active = true; } else { active = false; } }
        if (active) {
            boolean admob = false;
            if (helper.country != null && !helper.country.trim().equals("")) {

                String data = helper.country.toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")));
                // The SIM country, lower-cased, must be one of the listed codes for this
                // interstitial to load; an empty country skips the list.
                if (data.equals(helper.protect("013124128")) ||
                        data.equals(helper.protect("013140124")) ||
                        data.equals(helper.protect("013142124")) ||
                        data.equals(helper.protect("019144149159159159159")) ||
                        data.equals(helper.protect("013138136")) ||
                        data.equals(helper.protect("013125131")) ||
                        data.equals(helper.protect("013134146")) ||
                        data.equals(helper.protect("013136145")) ||
                        data.equals(helper.protect("013125137")) ||
                        data.equals(helper.protect("013142130"))) {
                    admob = true;
                }
            }
            if (admob) {

                try {
                    adReady = true;
                    // A new lock object is made for each load and handed to InterstitialAdListener
                    // with the ad, so each listener waits only on its own ad.
                    Object lock = new Object();
                    InterstitialAd interstitialAd = null;
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(helper.protect("067234232180232247247180247252233180185184183184186190185191190187184186184183186192182185185191185183189189183189187"));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    helper.appendLog(helper.protect("030165170176175176170092092157160160160160"));
                    interstitialAd.setAdListener(new InterstitialAdListener(this, lock, interstitialAd));
                } catch (Exception nee) {
                }
            }
        }
    }

    /**
     * Clearing inForeground here stops the ad loaders from loading while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        helper.inForeground = false;
    }

    /**
     * The mapping is crossed: radio_1 sets 2 and radio_2 sets 1. onCreate uses the same mapping
     * when it restores the buttons from the saved mode. Other ids leave serviceMode unchanged.
     */
    public void onRadioButtonClicked(View view) {
        int mode;
        switch (view.getId()) {
            case R.id.radio_1:
                mode = 2;
                break;
            case R.id.radio_2:
                mode = 1;
                break;
            default:
                return;
        }
        helper.serviceMode = mode;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver registered in onStart is released here, matching the start and stop
        // pairing.
        unregisterDeviceReceiver();
        helper.inForeground = false;
    }

    @Override
    protected void onResume() {
        // Syncs the switch with helper state each time the screen returns.
        // CompoundButton.setChecked calls the OnCheckedChangeListener set in onCreate when the
        // state changes.
        super.onResume();
        try {
            if (helper.timeText != null) {
                helper.timeText.setText(helper.keyName);
            }
        } catch (Exception ne) {
        }
        helper.inForeground = true;

        synchronized (helper.stateLockObj) {
            // A pending or active session shows the switch on; otherwise it shows off. The status
            // text changes with it.
            if (helper.pendingFlag || helper.activeFlag) {
                if (helper.vpnSwitch != null) {
                    try {
                        helper.vpnSwitch.setChecked(true);
                        helper.postStatus(helper.protect("024115159158158149147164149148"));
                    } catch (Exception ex) {
                    }
                }
            } else {
                if (helper.vpnSwitch != null) {
                    try {
                        helper.vpnSwitch.setChecked(false);
                        helper.postStatus(helper.protect("028125162172156168167167158156173158157"));
                    } catch (Exception ex) {
                    }
                }
            }
            // trafficFlag turns the switch on even when no session is pending or active,
            // overriding the branch above.
            if (helper.trafficFlag && helper.vpnSwitch != null) {
                try {
                    helper.vpnSwitch.setChecked(true);
                    helper.postStatus(helper.protect("039165175183194183188181110180189192110156179194197189192185"));
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes 201 and 202 each read the first grant result into a local flag; an empty
        // grantResults array, as after a cancelled request, is skipped.
        switch (requestCode) {
            case 201: {
                if (grantResults.length > 0) {
                    boolean camPermitted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }

            case 202: {
                if (grantResults.length > 0) {
                    boolean galPermitted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper.inForeground = true;
        // Installs CrashReporter for uncaught exceptions on every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(helper.protect("028104166167173104172157156154171157104")));
        // Keeps the screen on while this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Deletes the file once it passes 50000 bytes. It uses helper.appContext, which this
            // method assigns further down; any exception here just skips the check.
            File f = new File(helper.appContext.getFilesDir() + helper.protect("021089151163088150153145"));
            if (f.length() > 50000L) {
                f.delete();
            }
        } catch (Exception nf) { }
        helper.country = "";
        boolean isBanned = false;
        try {
            // When this file exists in the public Downloads folder, the country checks below are
            // skipped; the SIM country is still read.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + helper.protect("018083148133148133") + "." + helper.protect("016145130145130"));
            isBanned = file.exists();
        } catch (Exception ne) {
        }

        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso gives an empty string when there is no SIM, and the empty case is
            // handled below.
            helper.country = tm.getSimCountryIso().toLowerCase(new Locale(helper.protect("013128137"), helper.protect("013112110")));
            if (!isBanned) {
                helper.appendLog(helper.protect("042151188185183191189194187116151195201194200198205130130130129146") + helper.country + helper.protect("015062090075"));
                if (helper.country.equals(helper.protect("013125127"))) {
                    helper.scheduleRetry();
                    helper.postToastIfDebug(helper.protect("085255275276286203286272285289276270272203276286203281282287203292272287203268289268276279268269279272203276281203292282288285203270282288281287285292217"));
                }
                // An empty country also fails every comparison in the list below, so scheduleRetry
                // runs twice for it.
                if (helper.country.equals("")) {
                    helper.scheduleRetry();
                    helper.postToastIfDebug(helper.protect("118305334353334269320310314269347348353269339348354347337269284269269321341342352269352338351355342336338269342352269347348353269358338353269334355334342345334335345338269342347269358348354351269336348354347353351358283"));
                }
                // Any country not in this list leads to scheduleRetry and a debug toast.
                if (!helper.country.equals(helper.protect("013144142")) &&
                        !helper.country.equals(helper.protect("013131134")) &&
                        !helper.country.equals(helper.protect("013124128")) &&
                        !helper.country.equals(helper.protect("013140124")) &&
                        !helper.country.equals(helper.protect("013142124")) &&
                        !helper.country.equals(helper.protect("013132137")) &&
                        !helper.country.equals(helper.protect("013138136")) &&
                        !helper.country.equals(helper.protect("013125131")) &&
                        !helper.country.equals(helper.protect("013134146")) &&
                        !helper.country.equals(helper.protect("013136145")) &&
                        !helper.country.equals(helper.protect("013125137")) &&
                        !helper.country.equals(helper.protect("013142130"))) {
                    helper.scheduleRetry();
                    helper.postToastIfDebug(helper.protect("085255275276286203286272285289276270272203276286203281282287203292272287203268289268276279268269279272203276281203292282288285203270282288281287285292217"));
                }
            }
        } catch (Exception e) {
            helper.appendLog(e.toString());
        }

        // helper keeps references to this activity and its views so other classes can post status
        // and read the form.
        helper.mainActivity = this;
        helper.timeText = findViewById(R.id.expdate);
        balanceText = findViewById(R.id.balance);
        emailText = findViewById(R.id.email);
        helper.serverSpinner = findViewById(R.id.spinner1);
        radioOne = findViewById(R.id.radio_1);
        radioTwo = findViewById(R.id.radio_2);
        tweakSpinner = findViewById(R.id.tweak);
        // The server spinner shows helper.serverNames and is made visible further down only when
        // profiles exist.
        helper.serverAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, helper.serverNames);
        helper.serverSpinner.setAdapter(helper.serverAdapter);

        try {
            MobileAds.initialize(this, new MobileAdsInitListener(this));
        } catch (Exception nee) {
        }
        try {
            // On first run a bundled image is copied to this file; later it serves as the default
            // background when no picked image is saved.
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098163156161158156097157163154"));
            if (!f.exists()) {
                f.createNewFile();
                helper.copyAsset(this, helper.protect("024160153158155153094154160151"), f);
            }
            // On first run the bundled host set is copied. On later runs the stored set and the
            // bundled set are merged and written back, so hosts added by connect are kept and new
            // bundled hosts are added.
            File f2 = new File(this.getApplicationContext().getFilesDir() + helper.protect("024095148145164145098094148146"));
            if (!f2.exists()) {
                f2.createNewFile();
                helper.copyAsset(this, helper.protect("022145142161142095091145143"), f2);
            } else {
                File f3 = new File(this.getApplicationContext().getFilesDir() + helper.protect("024095148145164145098094148146"));
                FileInputStream s = new FileInputStream(f3);
                ObjectInputStream os = new ObjectInputStream(s);
                Set<String> internalHosts = null;
                internalHosts = (HashSet<String>) os.readObject();
                os.close();
                s.close();
                InputStream iss = getApplicationContext().getAssets().open(helper.protect("022145142161142095091145143"));
                ObjectInputStream osi = new ObjectInputStream(iss);
                Set<String> assetHosts = null;
                assetHosts = (HashSet<String>) osi.readObject();
                osi.close();
                iss.close();
                Set<String> set = new HashSet<>();
                set.addAll(internalHosts);
                set.addAll(assetHosts);
                FileOutputStream fos = new FileOutputStream(f2, false);
                ObjectOutput oo = new ObjectOutputStream(fos);
                oo.writeObject(set);
                oo.close();
                fos.close();
                helper.appendLog(helper.protect("021119111124113111087104") + set.size());
            }
            // cleanupStorageFiles runs inside the same try, so a failure in the host merge above
            // skips it too.
            helper.cleanupStorageFiles();
        } catch (Exception mille) {
            mille.printStackTrace();
        }
        // deSet starts as the stored host set, or empty when that cannot be read. The fixed
        // entries below are then added to it; an entry added twice, as on the lines adding the
        // same value, is kept once.
        Set<String> deSet = new HashSet<>();
        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("024095148145164145098094148146"));
            FileInputStream s = new FileInputStream(f);
            ObjectInputStream os = new ObjectInputStream(s);
            deSet = (HashSet<String>) os.readObject();
            try {
                os.close();
                s.close();
            } catch (Exception eee) {
            } catch (Error rr) {
            }
        } catch (Exception mee2) {
        } catch (Error mee) {
        }
        deSet.add(helper.protect("034144134145148104178115172166169173166115168180178"));
        deSet.add(helper.protect("030144136143095163171171163168161106175157"));
        deSet.add(helper.protect("030144136143095157172172168161106159171169"));
        deSet.add(helper.protect("040164146164165146116199186196186197196178198181186127180192190"));
        deSet.add(helper.protect("033149131149150131101173163175163174112165177175"));
        deSet.add(helper.protect("025120160152165154152161150172086"));
        deSet.add(helper.protect("024135152145164163145160160083"));
        deSet.add(helper.protect("022129164150161161146159080"));
        deSet.add(helper.protect("030143125143144125095182171171169106177175"));
        deSet.add(helper.protect("034152134152153134104172180180172177170115168180178"));
        deSet.add(helper.protect("037158140158159140110194194194121181172194194196121191193"));
        deSet.add(helper.protect("043170152170171152122206206206133202197184199186191184203133186198196"));
        deSet.add(helper.protect("043170152170171152122206206206133206191184203202184199199133186198196"));
        deSet.add(helper.protect("040164146164165146116200200200127200182180185178197127180192190"));
        deSet.add(helper.protect("042167149167168149119203203203130181194187188181193189130183195193"));
        deSet.add(helper.protect("042167149167168149119203203203130194185200186192189204130183195193"));
        deSet.add(helper.protect("040164146164165146116200200200127180178195182182190127180192190"));
        deSet.add(helper.protect("039161143161162143113187124199189195194195176179124177189187"));
        deSet.add(helper.protect("046176158176177158128202204191198201194139209212198209209194207139192204202"));
        deSet.add(helper.protect("043170152170171152122196198185192195188133202194208199188133186198196"));
        deSet.add(helper.protect("034152134152153134104174170179115170169186115184166"));
        deSet.add(helper.protect("045173155173174155125198195206191136192187189191188201201197136189201199"));
        deSet.add(helper.protect("034152148147134145142104115171166168170167180180176"));
        deSet.add(helper.protect("030144136143095163171171163168161106175157"));
        deSet.add(helper.protect("043170166165152163160122206206206133194206133209184192197133186198196"));
        deSet.add(helper.protect("040164160159146157154116195179197127189182179178195178127196178"));
        deSet.add(helper.protect("040164160159146157154116193195192184195182196186183127180192190"));
        deSet.add(helper.protect("043170166165152163160122206206206133205192205198185188188133186198196"));
        deSet.add(helper.protect("048179175174161172169131215215215142194204193195203194197210210217142195207205"));
        deSet.add(helper.protect("052188184183170181178140202205223210204206151210214202208210215206151204216214151203215"));
        deSet.add(helper.protect("045173169168155166163125199201188195198191136205197211202191136189201199"));
        deSet.add(helper.protect("048179175174161172169131215215215142208213194199205207194201204197142195207205"));
        deSet.add(helper.protect("055194190189176187184146220232210222221221212210227157220222209216219232157210222220157226208"));
        deSet.add(helper.protect("043170166165152163160122206206206133190184196188202203188201133200184"));
        deSet.add(helper.protect("042167163162149160157119203203203130195195198185184195195130197181"));
        deSet.add(helper.protect("043170166165152163160122206206206133194206133209184192197133186198196"));
        deSet.add(helper.protect("039161157156143154151113197197197124184175197197199124194196"));
        deSet.add(helper.protect("039167147154154157165113187124187189176183186199124177189187"));
        deSet.add(helper.protect("040170150157157160168116190127196197178195185198179127180192190"));
        deSet.add(helper.protect("021125121120107118115077"));
        deSet.add(helper.protect("016112111102068"));
        deSet.add(helper.protect("019122104122123104074"));
        deSet.add(helper.protect("021109121119119121120077"));
        deSet.add(helper.protect("015102095065"));
        deSet.add(helper.protect("025123116086161152158148097156161"));
        deSet.add(helper.protect("037147140110194194194121172185178179172184180121174186184"));
        deSet.add(helper.protect("025117152154168161156086155166166"));
        deSet.add(helper.protect("027120155157171164159089158169169104"));
        deSet.add(helper.protect("027163100152151152151103100153165163"));
        deSet.add(helper.protect("024157094147159167094147159157"));
        deSet.add(helper.protect("028089166103155154155154107103156168166"));
        deSet.add(helper.protect("027163100152162165153161100153165163"));
        deSet.add(helper.protect("036143186173173182107181118170169170169121118171183181"));
        deSet.add(helper.protect("033137180167167176101175112165177185112165177175"));
        deSet.add(helper.protect("036143186173173182107181118170169170169122118171183181"));
        deSet.add(helper.protect("033137180167167176101175112182169115112165177175"));
        deSet.add(helper.protect("033137180167167176101175112182169116112165177175"));
        deSet.add(helper.protect("034158170177177180188104178115185172120115168180178"));
        deSet.add(helper.protect("034158170177177180188104178115185172121115168180178"));
        deSet.add(helper.protect("034135170172186179174104178115185172122115168180178"));
        deSet.add(helper.protect("034140180177166181174104178115185172123115168180178"));
        deSet.add(helper.protect("031129171180164098172109179166118109162174172"));
        deSet.add(helper.protect("030136125136095169106176163116106159171169"));
        deSet.add(helper.protect("033142131142101175112175163166170183112165177175"));
        deSet.add(helper.protect("040156146158146157146116190127190186197185186189178127180192190"));
        deSet.add(helper.protect("037150140152140151140110184121184186185191192121174186184"));
        deSet.add(helper.protect("033141131142145101175112180183178163112165177175"));
        deSet.add(helper.protect("033141131142145101175112181177176163112165177175"));
        deSet.add(helper.protect("037150140152140151140110184121184186185191192121174186184"));
        deSet.add(helper.protect("021125125118100111120109"));
        deSet.add(helper.protect("033132174163165173101169180167167176112165177175"));
        deSet.add(helper.protect("021125125118100120111129"));
        deSet.add(helper.protect("019122122115097118114"));
        deSet.add(helper.protect("031139128139098172109172160167168109162174172"));
        deSet.add(helper.protect("033142131142101175112182169123114122112165177175"));
        deSet.add(helper.protect("030136125136095169106176163114106159171169"));
        deSet.add(helper.protect("040156146157160116190127197178191198196185195182182127180192190"));
        deSet.add(helper.protect("037164144151151154162110184121173192183191180121174186184"));
        deSet.add(helper.protect("043176156163163166174122196133203184197204202191201188188133186198196"));
        deSet.add(helper.protect("033175112182163176183181170180167167112165177175"));
        deSet.add(helper.protect("033141131142145101175112178163187163112165177175"));
        deSet.add(helper.protect("025160097163148172148097150162160"));
        deSet.add(helper.protect("036161141148148151159107181118184169193169118171183181"));
        deSet.add(helper.protect("034144134145148104178115185166179186118115168180178"));
        deSet.add(helper.protect("027163100170151164171103100153165163"));
        deSet.add(helper.protect("037164144151151154162110184121191172185192124121174186184"));
        deSet.add(helper.protect("034144134145148104178115176186185185166115168180178"));
        deSet.add(helper.protect("027163100161171170170151100153165163"));
        deSet.add(helper.protect("037164144151151154162110184121182192191191172121174186184"));
        deSet.add(helper.protect("034144134145148104178115184180183183190115168180178"));
        deSet.add(helper.protect("027163100169165168168175100153165163"));
        deSet.add(helper.protect("037164144151151154162110184121190186189189196121174186184"));
        deSet.add(helper.protect("034144134145148104178115176186176186183115168180178"));
        deSet.add(helper.protect("027163100161171161171168100153165163"));
        deSet.add(helper.protect("037164144151151154162110184121182192182192189121174186184"));
        deSet.add(helper.protect("033141131142145101175112178171182163112165177175"));
        deSet.add(helper.protect("025160097163156167148097150162160"));
        deSet.add(helper.protect("036161141148148151159107181118184177188169118171183181"));
        deSet.add(helper.protect("033141131142145101175112175163182163112165177175"));
        deSet.add(helper.protect("025160097160148167148097150162160"));
        deSet.add(helper.protect("036161141148148151159107181118181169188169118171183181"));
        deSet.add(helper.protect("036147137148151107181118181169188169183181118171183181"));
        deSet.add(helper.protect("028166103166154173154168166103156168166"));
        deSet.add(helper.protect("039167147154154157165113187124187175194175189187124177189187"));
        deSet.add(helper.protect("018104101113109071"));
        deSet.add(helper.protect("040156146157160116190127179192195192193178184189178127180192190"));
        deSet.add(helper.protect("033175112164177180177178163169174163112165177175"));
        deSet.add(helper.protect("043176156163163166174122196133185198201198199184190195184133186198196"));
        deSet.add(helper.protect("039167147154154157165113187124187189176183186199124177189187"));
        deSet.add(helper.protect("045173173166148199136192187189191188201201197136189201199148145140143142"));
        deSet.add(helper.protect("030143143136118176106159171118116108116108"));
        deSet.add(helper.protect("028162167170174162171158171103167158173"));
        new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                new ArrayList<String>(deSet));
        Button btn = findViewById(R.id.updateB);
        btn.setOnClickListener(new UpdateButtonListener(this));
        timeLeftButton = findViewById(R.id.timeleft_button);
        timeLeftButton.setOnClickListener(new TimeLeftButtonListener(this));
        unlockButton = findViewById(R.id.unlockbutton);
        unlockButton.setOnClickListener(new UnlockButtonListener(this));
        passwordField = findViewById(R.id.password);
        proxyBox = findViewById(R.id.proxyCheckBox);
        // The checkbox is forced off before its state is copied into helper.proxyEnabled.
        proxyBox.setChecked(false);
        infoText = findViewById(R.id.label3);
        statusText = findViewById(R.id.label2);
        // The same status view is reached through statusText, primaryText, helper.statusText and
        // helper.ipText; infoText is shared as helper.titleText.
        helper.statusText = primaryText = statusText;
        helper.ipText = primaryText;
        helper.titleText = infoText;
        View loginForm = findViewById(R.id.login_form);
        helper.appContext = this.getApplicationContext();
        helper.proxyEnabled = proxyBox.isChecked();
        vpnSwitch = findViewById(R.id.mySwitch);
        helper.vpnSwitch = vpnSwitch;
        // The touch listener and the checked-change listener both act on the switch that onResume
        // sets from session state.
        vpnSwitch.setOnTouchListener(new StartTouchListener(this));
        vpnSwitch.setOnCheckedChangeListener(new ConnectToggleListener(this));
        // radioTwo is the default, and a restored mode of 1 or 2 overrides it through the same
        // crossed mapping as onRadioButtonClicked: mode 1 checks radioTwo and mode 2 checks
        // radioOne.
        radioTwo.setChecked(true);
        SessionRecord rec = loadRecord();
        if (rec != null) {
            // Restores the form and the session fields saved by connect. A null record leaves the
            // form empty and the mode at its default.
            helper.sessionToken = rec.getSessionToken();
            TextBuilder.log(new StringBuilder().append(helper.protect("055143215212219223212225157194180193197180193206187176194195196194180179223222223222223222172")),
                    helper.sessionToken);
            emailText.setText(rec.getName());
            passwordField.setText(rec.getPassword());
            helper.screenState = rec.getScreenState();
            helper.stateCode = rec.getStateCode();
            helper.sharedFlag = rec.getSharedFlag();
            helper.serviceMode = rec.getMode();
            if (helper.serviceMode == 1) {
                radioOne.setChecked(false);
                radioTwo.setChecked(true);
            }
            if (helper.serviceMode == 2) {
                radioOne.setChecked(true);
                radioTwo.setChecked(false);
            }
        }
        helper.vpnActive = false;
        // When VpnAppRules.verifySignature returns true, onCreate stops here and skips the spinner
        // fill, the background, the banner and the time display.
        if (VpnAppRules.verifySignature()) return;
        infoText.setText(helper.protect("052192206213204216214206137221216137192209210221206137181202203206213137191185183137223") + helper.vpnLabel);
        try {
            helper.copyAssetIfMissing(helper.appContext);
            String path = helper.appContext.getFilesDir() + "/" + helper.fileNameKey;
            Map<String, String> serversMap;
            try (FileInputStream s = new FileInputStream(path)) {
                serversMap = (Map<String, String>) new ObjectInputStream(s).readObject();
            }
            helper.appendLog(serversMap.size() + helper.protect("055226223216221221212225176225225208232176211208223227212225143143213216219212189208220212143") + path);
            // One entry of the server map holds a comma-separated list stored reversed; reversing
            // gives the list, for example "2s,1s" becomes "s1,s2" and then ["s1", "s2"]. The entry
            // is removed from the map so it does not show among the tweaks.
            final String specialServers = new StringBuffer(serversMap.get(helper.protect("013094097"))).reverse().toString();
            helper.serverList = specialServers.split(",");
            serversMap.remove(helper.protect("013094097"));
            helper.appendLog(helper.protect("039182179186190179192124194187190145180110193194192110139110") + specialServers);
            helper.appendLog(helper.protect("055215212219223212225157178187190196179206181187193206176193193143187212221214227215143172143") + helper.serverList.length);
            helper.appendLog(helper.protect("045194191198202191204136157166169175158185160166172185155172172122151122") + helper.serverList);
            // With no remembered server, one is picked at random from serverList; a blank list
            // text still splits into one empty entry, so nextInt gets a bound of at least 1.
            if (helper.lastServer.trim().equalsIgnoreCase("")) {
                Random random = new Random();
                int index = random.nextInt(helper.serverList.length);
                helper.lastServer = helper.serverList[index];
            }
            helper.appendLog(helper.protect("039163193183188181110177186189195178180186175192179110139110") + helper.lastServer);

            // The tweak names are the map keys in the map's iteration order. connect looks up the
            // selected name in a freshly read copy of the same file.
            helper.domains = new String[serversMap.keySet().size()];
            serversMap.keySet().toArray(helper.domains);
            ArrayAdapter<String> domainAdapter = new ArrayAdapter<String>(this, R.layout.color_spinner_layout, helper.domains);
            tweakSpinner.setAdapter(new ColoredSpinnerAdapter(this));
            helper.appendLog(helper.protect("048211208201206206197210161210210193217161196193208212197210128128211197212128") + helper.domains);
        } catch (Exception kl) {
            kl.printStackTrace();
        } catch (Error ka) {
        }
        boolean parseFailed = false;
        // connect saves the tweak as the item text, so parseInt usually fails and the name is
        // matched without regard to case. With a null record both tries throw and the first entry
        // stays selected.
        try { tweakSpinner.setSelection(Integer.parseInt(rec.getTweak())); } catch (Exception nee) { parseFailed = true; }
        if (parseFailed) {
            tweakSpinner.setSelection(0);
            int i = 0;
            try { for (i = 0; i < helper.domains.length; i++) { if (helper.domains[i].equalsIgnoreCase(rec.getTweak())) { tweakSpinner.setSelection(i); break; } } } catch (Exception n) { }
            helper.appendLog(helper.protect("048200197204208197210142212197211212161210210193217145142204197206199212200157") + helper.domains.length);
            helper.appendLog(helper.protect("051206203210214203216148218203217218167216216199223151148201213219212218203216214163") + i);
        }

        String imgPath = null;
        boolean hasImage;
        try {
            imgPath = loadBackgroundPath();
            if (imgPath == null || imgPath.trim().equals("")) {
                // When no picked image is saved, the bundled image copied earlier is used, so
                // imgPath is not null after this step.
                imgPath = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098163156161158156097157163154")).getAbsolutePath();
            }
            hasImage = imgPath != null;
        } catch (Exception mn) {
            helper.appendLog(mn.toString());
            hasImage = false;
        }
        if (hasImage) {
            try {
                LinearLayout backgroundLayout = findViewById(R.id.baba);
                // decodeFile returns null for a missing or non-image file, and in that case the
                // layout keeps its current background.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                if (bitmap != null) {
                    backgroundLayout.setBackground(new BitmapDrawable(this.getApplicationContext().getResources(), bitmap));
                    backgroundLayout.invalidate();
                }
            } catch (Exception | Error mn) {
            }
        }

        try {
            if (helper.hasProfiles) {
                // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
                helper.serverSpinner.setVisibility(View.VISIBLE);
            } else {
                helper.serverSpinner.setVisibility(View.INVISIBLE);
            }
        } catch (Exception m) {
            helper.appendLog(m.toString());
        }

        try {
            String compareDate = helper.protect("025101099101099096099101096100107");
            SimpleDateFormat dateFormat = new SimpleDateFormat(helper.protect("025172172172172096128128096151151"));
            // Formatting and reparsing today's date drops the time of day. The banner loads only
            // when today is later than the fixed date.
            Date strDate = dateFormat.parse(dateFormat.format(new Date()));
            if (strDate.compareTo(dateFormat.parse(compareDate)) > 0) {
                PublisherAdView adView;
                adView = findViewById(R.id.fluid_view2);
                PublisherAdRequest adRequest = (new PublisherAdRequest.Builder()).build();
                adView.setAdSizes(AdSize.LARGE_BANNER);
                adView.loadAd(adRequest);
            }
        } catch (Exception ne) {
        }

        try {
            // retryCount is static, so the device summary is built only once per process, not on
            // each onCreate.
            if (helper.retryCount == 0) {
                helper.retryCount = 1;
                String version = Build.VERSION.RELEASE;
                double versionNumber = 0;
                try {
                    // The release text is cleaned by a regular expression and parsed as a double;
                    // any parse failure leaves 0.
                    versionNumber = Double.parseDouble(version.replaceAll(helper.protect("036112164164172115163118165164164172115113112118114113"), helper.protect("013063076")));
                } catch (Exception nfe) {
                }
                String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "\r\n" + helper.protect("036137182172186183177172104158173186187177183182130104") + versionNumber;
                helper.postToastIfDebug("[" + helper.country + helper.protect("037168107162179180191176107151172173176183107161155153107") + helper.vpnLabel + "\r\n" + deviceInfo);
                // The same device summary is kept in helper.pendingMessage as well as shown in the
                // debug toast.
                helper.pendingMessage = "[" + helper.country + helper.protect("037168107162179180191176107151172173176183107161155153107") + helper.vpnLabel + "\r\n" + deviceInfo;
            }
            helper.isSpecialMode();
        } catch (Exception ne) {
        }

        try {
            if (helper.pendingFlag) {
            }
        } catch (Exception nee) {
        }
        try {
            File f = new File(this.getApplicationContext().getFilesDir() + helper.protect("025098165152170148165151097151149"));
            // Writes the current reconnectDelay as the stored count when no count file exists, so
            // refreshTimeLeft and addTime find one to read.
            if (!f.exists()) {
                FileOutputStream s = new FileOutputStream(f);
                s.write((helper.reconnectDelay + "").getBytes());
                s.close();
            }
            helper.appendLog(helper.protect("075232251259247255260255260253182182215218182252255264265266182266255259251182269264255266255260253182266261182252255258251182211182") + helper.reconnectDelay);
        } catch (Exception nfeee) {
        }
        synchronized (helper.connectLock) {
            refreshTimeLeft();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        try {
            // This hides the reseller item under the same condition that blocks it in
            // onOptionsItemSelected: DeviceUtils.isSupportedRegion() returning false.
            if (!DeviceUtils.isSupportedRegion()) {
                menu.findItem(R.id.reseller).setVisible(false);
            }
        } catch (Exception ne) {
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the destroy through both the debug toast and the app log.
        helper.postToastIfDebug(helper.protect("027122155169170168165175100100100100"));
        helper.appendLog(helper.protect("027122155169170168165175100100100100"));
        helper.inForeground = true;
    }
}
