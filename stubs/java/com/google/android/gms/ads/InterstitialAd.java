// Stand-in for the Google Mobile Ads SDK's interstitial (see MobileAds stand-in). There is no ad
// server: loadAd reports ERROR_CODE_NO_FILL to the listener on the main thread, as the SDK reports
// a load that returns no ad, so a listener set just after loadAd still hears it. show() has no
// ad to show and does nothing, as the SDK does before a load succeeds.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
