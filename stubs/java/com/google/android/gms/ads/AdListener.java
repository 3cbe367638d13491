// Stand-in for the Google Mobile Ads SDK's ad listener (see MobileAds stand-in). Every event is a
// no-op until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdLoaded() { }
}
