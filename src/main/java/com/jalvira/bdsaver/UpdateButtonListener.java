package com.jalvira.bdsaver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.helper;

/**
 * The update button scans a login code with QRActivity. Without the camera permission it asks for
 * it first (request 201). While a session is pending or up the scan is started for requestWarn,
 * whose result only warns, since the code would rewrite the login of the running session;
 * otherwise for requestExtra, whose result goes through MainActivity's checks.
 */
class UpdateButtonListener implements View.OnClickListener {

    final MainActivity activity;

    UpdateButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 201);
            return;
        }
        boolean busy;
        synchronized (helper.stateLockObj) {
            busy = helper.pendingFlag || helper.activeFlag;
        }
        activity.startActivityForResult(new Intent(activity, QRActivity.class), busy ? activity.requestWarn : activity.requestExtra);
    }
}
