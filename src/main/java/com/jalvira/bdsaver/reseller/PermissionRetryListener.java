package com.jalvira.bdsaver.reseller;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * OK on the storage rationale dialog: asks for the storage permission again (request code 1).
 */
class PermissionRetryListener implements DialogInterface.OnClickListener {

    final Main2Activity activity;

    PermissionRetryListener(Main2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }
}
