package com.jalvira.bdsaver;

import android.view.View;

import util.helper;

/**
 * The time-left button: recomputes the time left from the delay file, then loads a rewarded ad
 * whose reward adds time (see RewardedLoadCallback).
 */
class TimeLeftButtonListener implements View.OnClickListener {

    final MainActivity activity;

    TimeLeftButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        synchronized (helper.connectLock) {
            activity.refreshTimeLeft();
        }
        activity.loadRewardedAd();
    }
}
