package com.jalvira.bdsaver;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * OK on QRActivity's rationale dialog: asks for the camera permission again (request code 1).
 */
class RationaleListener implements DialogInterface.OnClickListener {

    final QRActivity activity;

    RationaleListener(QRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
    }
}
