// Stand-in for the Google Mobile Ads SDK's reward item (see MobileAds stand-in).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
