// Stand-in for the Google Mobile Ads SDK's initialization listener (see MobileAds stand-in).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
