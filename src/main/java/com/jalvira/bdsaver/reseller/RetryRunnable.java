package com.jalvira.bdsaver.reseller;

import com.jalvira.bdsaver.DeviceUtils;

/**
 * Posted by Main2Activity.postRetry: runs the reseller screen's setup again, as long as that
 * screen is still open.
 */
class RetryRunnable implements Runnable {

    @Override
    public void run() {
        Main2Activity activity = (Main2Activity) DeviceUtils.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.setupWebView();
        }
    }
}
