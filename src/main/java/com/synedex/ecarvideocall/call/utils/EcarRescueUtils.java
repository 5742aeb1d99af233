/*
 * Delegates to SystemTools.isNetworkAvailable, so both report connectivity identically.
 */
package com.synedex.ecarvideocall.call.utils;

import android.content.Context;

public class EcarRescueUtils {

    public static boolean isNetworkConnected(Context context) {
        return SystemTools.isNetworkAvailable(context);
    }
}
