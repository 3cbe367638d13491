package com.jalvira.bdsaver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial onStart loads for a running session: shows it once, the first time one
 * arrives while adReady is set, under the lock onStart hands over.
 */
class InterstitialAdListener extends AdListener {

    final Object lock;
    final InterstitialAd interstitial;

    InterstitialAdListener(MainActivity activity, Object lock, InterstitialAd interstitial) {
        this.lock = lock;
        this.interstitial = interstitial;
    }

    @Override
    public void onAdLoaded() {
        synchronized (lock) {
            if (MainActivity.adReady) {
                MainActivity.adReady = false;
                interstitial.show();
            }
        }
    }
}
