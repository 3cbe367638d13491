package com.jalvira.bdsaver;

import android.widget.CompoundButton;

import util.helper;

/**
 * The VPN switch: turning it on starts a connect (which asks for VPN consent), turning it off asks
 * the running session to stop and shuts the service down.
 */
class ConnectToggleListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    ConnectToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            activity.connect();
            return;
        }
        synchronized (helper.stopLock) {
            helper.stopRequested = true;
        }
        helper.shutDownServiceAndUpdateActivity();
    }
}
