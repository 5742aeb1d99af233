/*
 * Answers two device questions: whether an active network is connected, and which identifier to
 * use for the device, falling back when the IMEI can't be read.
 */
package com.synedex.ecarvideocall.call.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SystemTools {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The IMEI where the platform gives it to this app, else the ANDROID_ID.
     */
    public static String getDeviceImeiNumber(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager throws NullPointerException here, and the catch absorbs that
            // too.
            imei = manager.getImei();
        } catch (Exception e) {
            // SecurityException: only privileged apps read the IMEI since Android 10
        }
        // Covers both a thrown read and an empty IMEI; the ANDROID_ID lookup itself may still
        // return null.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
