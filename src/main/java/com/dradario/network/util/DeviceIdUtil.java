package com.dradario.network.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id of this device: the system's ANDROID_ID, or a random id kept in the app's preferences when
 * the system has none.
 */
public final class DeviceIdUtil {
    private static final String PREFS = "device_id";

    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The preferences file name also serves as the key.
        id = prefs.getString(PREFS, null);
        if (id == null) {
            // 32 hex characters: the UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply() writes in the background, but the value is visible in memory to the next
            // call at once.
            prefs.edit().putString(PREFS, id).apply();
        }
        return id;
    }
}
