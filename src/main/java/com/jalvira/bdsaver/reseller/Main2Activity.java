package com.jalvira.bdsaver.reseller;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tguru.pingpong.R;
import com.jalvira.bdsaver.DeviceUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import logging.TextBuilder;
import util.helper;

public class Main2Activity extends AppCompatActivity {

    /**
     * Static, so every instance and the static postRetry share it; it is created when the class is
     * first loaded and uses that thread's looper.
     */
    static final Handler retryHandler = new Handler();

    String ipPattern = TextBuilder.merge(
            "069178188191229186183191231262188229186183190231229186183195231262229186187231201229186183195231229186183195231201179174",
            TextBuilder.convert(
                    "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."));

    /**
     * The compiled pattern is discarded, so the only effect is that a malformed pattern throws
     * here and the activity is never created.
     */
    public Main2Activity() {
        Pattern.compile(ipPattern);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Only request code 1 is handled; an empty grantResults array, which an interrupted
        // request gives, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            if (granted) {
                Toast.makeText(getApplicationContext(), helper.protect("069218239252247243253253243249248170209252235248254239238182170216249257170259249255170237235248170235237237239253253170"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), helper.protect("066212233246241237247247237243242164200233242237233232176164221243249164231229242242243248164229231231233247247164"), Toast.LENGTH_LONG).show();
                // The rationale dialog needs API 23, and it shows only while the system will still
                // let the app ask again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    new AlertDialog.Builder(this).setMessage(helper.protect("082254276282197275266266265197281276197262273273276284197262264264266280280197281276197263276281269197281269266197277266279274270280280270276275280")).setPositiveButton(helper.protect("013106102"), new PermissionRetryListener(this)).setNegativeButton(helper.protect("019106136149138140147"), null).create().show();
                }
            }
        }
    }

    /**
     * Runs a RetryRunnable 3 seconds later; a failure to post is swallowed, so the error paths
     * that call this never throw from it.
     */
    public static void postRetry() {
        try {
            retryHandler.postDelayed(new RetryRunnable(), 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Each failed check shows a message, schedules a retry and returns before the WebView is
     * configured, so no page is loaded.
     */
    public void setupWebView() {
        String networkPrefix = "";
        try {
            // When this file exists in the public Downloads folder, the SIM and region checks are
            // skipped.
            if (!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + helper.protect("018083148133148133") + "." + helper.protect("016145130145130")).exists()) {
                // A null SIM country and an empty one each show their own message and schedule a
                // retry.
                String simCountryIso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
                if (simCountryIso != null) {
                    if (!simCountryIso.equals("")) {
                        if (!DeviceUtils.isSupportedRegion()) {
                            postRetry();
                            helper.postHandlerR(helper.protect("085255275276286203286272285289276270272203276286203281282287203292272287203268289268276279268269279272203276281203292282288285203270282288281287285292217"));
                            helper.postHandlerR(helper.protect("085255275276286203286272285289276270272203276286203281282287203292272287203268289268276279268269279272203276281203292282288285203270282288281287285292217"));
                            return;
                        }
                    } else {
                        postRetry();
                        Toast.makeText(getApplicationContext(), helper.protect("129338366359355373359290331368373359372374290341331335290363368290341366369374303307305290342362363373290373359372376363357359290363373290368369374290379359374290355376355363366355356366359290363368290379369375372290357369375368374372379304"), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    postRetry();
                    Toast.makeText(getApplicationContext(), helper.protect("130341369362358376362293334371376362375377293344334338293366371293344369372377306310293308293345365366376293376362375379366360362293366376293371372377293382362377293358379358366369358359369362293366371293382372378375293360372378371377375382307"), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception during the checks, such as a failing system service, shows the same
            // message as an empty SIM country.
            Toast.makeText(getApplicationContext(), helper.protect("129338366359355373359290331368373359372374290341331335290363368290341366369374303307305290342362363373290373359372376363357359290363373290368369374290379359374290355376355363366355356366359290363368290379369375372290357369375368374372379304"), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            DeviceUtils.webView = findViewById(R.id.webView1);
            DeviceUtils.webView.getSettings().setJavaScriptEnabled(true);
            DeviceUtils.webView.getSettings().setDomStorageEnabled(true);
            DeviceUtils.webView.getSettings().setUseWideViewPort(true);
            DeviceUtils.webView.getSettings().setLoadWithOverviewMode(true);
            DeviceUtils.webView.getSettings().setSupportZoom(true);
            DeviceUtils.webView.getSettings().setBuiltInZoomControls(true);
            DeviceUtils.webView.getSettings().setDisplayZoomControls(false);
            DeviceUtils.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            DeviceUtils.webView.setWebViewClient(new ErrorViewClient(this));
            DeviceUtils.webView.setWebChromeClient(new JsDialogChromeClient(this));
            try {
                // Only a network type longer than three characters adds a prefix: "HSPA" gives
                // "HSP", while "LTE" adds nothing.
                if (!(helper.networkType == null || helper.networkType.length() <= 3)) {
                    networkPrefix = networkPrefix + helper.networkType.charAt(0) + helper.networkType.charAt(1) + helper.networkType.charAt(2);
                }
            } catch (Exception e) {
            }
            // The prefix is upper-cased with a fixed locale, so the URL does not depend on the
            // device language.
            DeviceUtils.webView.loadUrl(helper.protect("058221233233229175164164232222233218163229222227224222229225234232163216228226164234232218231232164") + networkPrefix.toUpperCase(new Locale(helper.protect("013128137"), helper.protect("013112110"))));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), helper.protect("111289319332254332333338254321333332332323321338254338333254305323336340323336254268254302330323319337323254321326323321329254343333339336254295332338323336332323338254289333332332323321338327333332280254") + e.getMessage(), Toast.LENGTH_LONG).show();
            postRetry();
            return;
        }
        // The download listener is set only when setup got this far without an exception.
        DeviceUtils.webView.setDownloadListener(new DownloadStarter(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webvieww);
        Toast.makeText(getApplicationContext(), helper.protect("033139176171182171163174171188171176169112112112"), Toast.LENGTH_LONG).show();
        // These must be set before setupWebView, because ErrorViewClient reads
        // DeviceUtils.appContext when a load fails.
        DeviceUtils.appContext = getApplicationContext();
        DeviceUtils.activity = this;
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        try {
            // Back steps through the WebView history when there is one; every other key gets
            // default handling.
            if (keyCode != KeyEvent.KEYCODE_BACK || !DeviceUtils.webView.canGoBack()) {
                return super.onKeyDown(keyCode, keyEvent);
            }
            DeviceUtils.webView.goBack();
            return true;
        } catch (Exception | Error e) {
            postRetry();
            return true;
        }
    }
}
