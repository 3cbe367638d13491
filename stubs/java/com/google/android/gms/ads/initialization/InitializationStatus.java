// Stand-in for the Google Mobile Ads SDK's initialization status (see MobileAds stand-in).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
