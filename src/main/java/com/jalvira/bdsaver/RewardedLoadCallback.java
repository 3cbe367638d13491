package com.jalvira.bdsaver;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import util.helper;

/**
 * The rewarded ad loadRewardedAd asks for: a loaded ad is kept in rewardedAd and shown, and its
 * reward adds time (addTime). A failed load clears rewardedAd and is logged.
 */
class RewardedLoadCallback extends RewardedInterstitialAdLoadCallback implements OnUserEarnedRewardListener {

    final MainActivity activity;

    RewardedLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(RewardedInterstitialAd ad) {
        activity.rewardedAd = ad;
        ad.show(activity, this);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.rewardedAd = null;
        helper.appendLog(error.getMessage());
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        activity.addTime();
    }
}
