package com.jalvira.bdsaver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import util.helper;

/**
 * Shows the interstitial loaded by loadInterstitial once it arrives, if the screen is still in
 * front (inForeground). A failed load shows nothing.
 */
class InterstitialShowListener extends AdListener {

    final InterstitialAd interstitial;

    InterstitialShowListener(MainActivity activity, InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onAdLoaded() {
        if (helper.inForeground) {
            interstitial.show();
        }
    }
}
