package com.jalvira.bdsaver;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import util.helper;

/**
 * State shared by the reseller screen: its WebView, context and activity, set by Main2Activity and
 * read by ErrorViewClient, and the region check that both screens make before opening it.
 */
public class DeviceUtils {

    public static WebView webView;
    public static Context appContext;
    public static Activity activity;

    /** The SIM countries MainActivity.onCreate accepts without scheduling a retry. */
    static final String[] REGIONS = {helper.protect("013144142"), helper.protect("013131134"), helper.protect("013124128"),
            helper.protect("013140124"), helper.protect("013142124"), helper.protect("013132137"), helper.protect("013138136"),
            helper.protect("013125131"), helper.protect("013134146"), helper.protect("013136145"), helper.protect("013125137"),
            helper.protect("013142130")};

    /**
     * true when the SIM country that MainActivity read into helper.country is one of those
     * countries; the callers open the reseller screen only then.
     */
    public static boolean isSupportedRegion() {
        String country = helper.country;
        if (country == null) {
            return false;
        }
        for (String region : REGIONS) {
            if (region.equalsIgnoreCase(country.trim())) {
                return true;
            }
        }
        return false;
    }
}
