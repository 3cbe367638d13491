package com.jalvira.bdsaver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The QR image (attached once a background has been picked): picks a picture of a login code from
 * the gallery (requestQr), which MainActivity reads with zxing. Without the storage permission it
 * asks for it first (request 202).
 */
class ButtonClickListener implements View.OnClickListener {

    final MainActivity activity;
    final int request;

    ButtonClickListener(MainActivity activity) {
        this(activity, activity.requestQr);
    }

    ButtonClickListener(MainActivity activity, int request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 202);
            return;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), request);
    }
}
