package com.jalvira.bdsaver;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Once the ad service is ready, loads the main screen's interstitial.
 */
class MobileAdsInitListener implements OnInitializationCompleteListener {

    final MainActivity activity;

    MobileAdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        activity.loadInterstitial();
    }
}
