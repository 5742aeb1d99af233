package com.synedex.ecarvideocall.call.utils;

import android.content.Context;

/**
 * The SDK's store (PreferenceUtil) opened on a given context.
 */
public class SharePreferenceTools extends PreferenceUtil {

    public SharePreferenceTools(Context context) {
        super(context);
    }
}
