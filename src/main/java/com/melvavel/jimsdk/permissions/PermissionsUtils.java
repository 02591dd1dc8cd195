package com.melvavel.jimsdk.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

import java.util.Arrays;
import java.util.List;

/** The app's permission checks: the callback hears whether the permissions are granted. */
public final class PermissionsUtils {
    private PermissionsUtils() {
    }

    /** Reading the device's media and files. */
    public static void requestPermissions(PermissionsCallback callback) {
        List<String> permissions = Build.VERSION.SDK_INT >= 33
                ? Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                : Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onGranted(permissions);
    }

    public abstract static class PermissionsCallback {
        public abstract void onGranted(@NonNull List<String> permissions);

        public void onDenied() {
        }
    }
}
