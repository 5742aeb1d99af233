/*
 * Stores booleans, strings and whole Serializable objects in one private SharedPreferences file.
 * An object is Java-serialized, then Base64-encoded with NO_WRAP and kept as a string;
 * getObjectFromString reverses these steps with the same flag. Writes use apply, so memory updates
 * at once and the disk is written later.
 */
package com.synedex.ecarvideocall.call.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.synedex.ecarvideocall.call.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The SDK's key-value store. Objects are kept as Base64 of their serialized form.
 */
public class PreferenceUtil {

    private static final String NAME = "com.synedex.ecarvideocall";
    private final SharedPreferences preferences;

    public PreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store of the SDK's context, which initSDK sets.
     */
    public static PreferenceUtil getInstance() {
        // A new wrapper per call, but each one opens the same named file, so values written
        // through one are read through another.
        return new PreferenceUtil(VideoSettingsManager.getInstance().getContext());
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setObjectToString(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Every object reachable from it must be Serializable; otherwise the write throws, is
            // logged, and the key keeps its old value.
            out.writeObject(object);
            out.close();
            setStringValue(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtil.e("PreferenceUtil", "setObjectToString " + key + ": " + e);
        }
    }

    /**
     * The stored object, or null when there is none or it can't be read.
     */
    public Object getObjectFromString(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Yields null when the stored class has changed incompatibly or no longer exists;
            // callers cast the returned Object themselves.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e("PreferenceUtil", "getObjectFromString " + key + ": " + e);
            return null;
        }
    }
}
