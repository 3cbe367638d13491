package com.jalvira.bdsaver.mime.newportpost;

import android.os.Build;
import android.provider.Settings;

import util.helper;

/**
 * The device identifier SocketTunnel sends at login: the Android ID of this install, or the
 * build's manufacturer and model when no ID can be read.
 */
public class DeviceInfo {

    public static String deviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(helper.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (id == null || id.trim().equals("")) {
            id = Build.MANUFACTURER + "-" + Build.MODEL;
        }
        return id;
    }
}
