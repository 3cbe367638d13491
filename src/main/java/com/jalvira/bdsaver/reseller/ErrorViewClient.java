package com.jalvira.bdsaver.reseller;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvira.bdsaver.DeviceUtils;

import util.helper;

/**
 * On a load error it shows a toast, loads a fixed URL and schedules a retry through Main2Activity.
 */
class ErrorViewClient extends WebViewClient {

    ErrorViewClient(Main2Activity main2Activity) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // History is cleared after every page, so canGoBack is usually false and back gets the
        // activity's default handling.
        DeviceUtils.webView.clearHistory();
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Context context;
        String message;

        // The error description is appended only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context = DeviceUtils.appContext;
            message = helper.protect("121312357357354357275301275310340353275353354359275342354353353344342359275359354275358344357361344357289275323351344340358344275342347344342350275364354360357275316353359344357353344359275310354353353344342359348354353301275")
                    + webResourceError.getDescription();
        } else {
            context = DeviceUtils.appContext;
            message = helper.protect("118306351351348351269295269304334347269347348353269336348347347338336353269353348269352338351355338351283269317345338334352338269336341338336344269358348354351269310347353338351347338353269304348347347338336353342348347");
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // The failed page is replaced before the retry, so the error page is not left on screen.
        webView.loadUrl(helper.protect("027151152165171170112152162151164161"));
        Main2Activity.postRetry();
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }
}
