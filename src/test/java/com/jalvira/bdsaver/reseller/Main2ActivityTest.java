/*
 * Opens the reseller screen under Robolectric and drives its WebView through what the screen
 * installed on it: the chrome client's alert, confirm and prompt dialogs, the download listener
 * and the client's load-error handling. open() sets the SIM country, builds the main screen, then
 * the reseller screen, and keeps its WebView for the test. Page addresses and toast texts are
 * compared as the app holds them.
 */
package com.jalvira.bdsaver.reseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.jalvira.bdsaver.MainActivity;
import com.tguru.pingpong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The reseller screen: its page, the page's dialogs, downloads and load errors. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    // The page address as the code hands it to helper.protect, which returns it unchanged.
    static final String PAGE = "058221233233229175164164232222233218163229222227224222229225234232163216228226164234232218231232164";
    /**
     * The address loaded in place of the page after a load error.
     */
    static final String ERROR_PAGE = "027151152165171170112152162151164161";
    /**
     * Start of the error toast; the error's description is appended to it directly.
     */
    static final String ERROR_TOAST = "121312357357354357275301275310340353275353354359275342354353353344342359275359354275358344357361344357289275323351344340358344275342347344342350275364354360357275316353359344357353344359275310354353353344342359348354353301275";

    private WebView webView;

    /**
     * The reseller screen opens only for a SIM country in the code's region list; that list is
     * hidden (helper.protect), so the SIM reports its first entry as the code holds it. The main
     * screen reads the SIM country as when the reseller screen is opened from its menu.
     */
    private ShadowWebView open() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("013144142");
        // Built only for what its setup does; the instance is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        webView = activity.findViewById(R.id.webView1);
        return shadowOf(webView);
    }

    @Test
    public void opensItsPage() {
        // Compared by prefix, since the loaded address may carry more after the page address.
        assertTrue(open().getLastLoadedUrl().startsWith(PAGE));
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void answersAlertAndConfirm() {
        ShadowWebView page = open();
        // JsResult's callback does nothing here, so the outcome is read back with getResult().
        JsResult alert = new JsResult(r -> { });
        page.getWebChromeClient().onJsAlert(webView, PAGE, "hello", alert);
        // An alert's result is already confirmed while its dialog shows; OK only has to close the
        // dialog.
        assertTrue(alert.getResult());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(latestDialog().isShowing());

        JsResult ok = new JsResult(r -> { });
        page.getWebChromeClient().onJsConfirm(webView, PAGE, "sure?", ok);
        // Each confirm opens a new dialog, so latestDialog() returns that one; positive must
        // confirm and negative must cancel.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ok.getResult());

        JsResult cancel = new JsResult(r -> { });
        page.getWebChromeClient().onJsConfirm(webView, PAGE, "sure?", cancel);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cancel.getResult());
    }

    @Test
    public void answersPromptWithTypedValue() {
        ShadowWebView page = open();
        JsPromptResult prompt = new JsPromptResult(r -> { });
        page.getWebChromeClient().onJsPrompt(webView, PAGE, "name?", "", prompt);
        AlertDialog dialog = latestDialog();
        // findInput locates the dialog's text field in its view tree; the text typed there becomes
        // the prompt's string result on OK.
        PromptOkListener.findInput(dialog.getWindow().getDecorView()).setText("bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.getResult());
        assertEquals("bob", prompt.getStringResult());
    }

    @Test
    public void downloadGoesToDownloadManager() {
        ShadowWebView page = open();
        // Arguments are the address, user agent, content disposition, MIME type and length;
        // exactly one request, for that address, must reach DownloadManager.
        page.getDownloadListener().onDownloadStart("http://127.0.0.1/file.zip", "ua",
                "attachment; filename=file.zip", "application/zip", 10);
        DownloadManager manager = (DownloadManager) webView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1/file.zip"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
    }

    @Test
    public void loadErrorToastsShowsErrorPageAndRetries() {
        ShadowWebView page = open();
        // A main-frame request for PAGE, so the failure counts as the page's own load failing.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PAGE); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        page.getWebViewClient().onReceivedError(webView, request, error);
        assertEquals(ERROR_TOAST + "net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals(ERROR_PAGE, page.getLastLoadedUrl());
        // Advancing the main looper 3 s runs the delayed retry, which must load PAGE again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(page.getLastLoadedUrl().startsWith(PAGE));
    }
}
