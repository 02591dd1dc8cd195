/*
 * Both public requests go through request. It checks the permission against the top activity. When
 * the permission is not held yet, it registers a one-shot result launcher with that activity's
 * registry, launches the system prompt and unregisters once the answer arrives.
 */
package com.melvavel.jimsdk.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.Collections;
import java.util.List;

/** Asks for a permission from the screen on top; the callback hears the grant or the denial. */
public final class PermissionsUtils {
    public static class PermissionsCallback {
        public void onGranted(@NonNull List<String> permissions) {
        }

        public void onDenied() {
        }
    }

    public static void requestPermissions(PermissionsCallback callback) {
        // From API 33, storage access is split by media type, so image reading is asked for there
        // in place of write access.
        request(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    public static void requestRecordAudioPermission(PermissionsCallback callback) {
        request(Manifest.permission.RECORD_AUDIO, callback);
    }

    private static void request(String permission, PermissionsCallback callback) {
        Activity activity = ActivityUtils.getTopActivity();
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(Collections.singletonList(permission));
            return;
        }
        // A one-element array lets the result lambda reach the launcher it is assigned to, because
        // a lambda may capture only effectively final locals.
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // Registering with the registry directly works after the activity has started. The
        // permission name is the registry key, and the top activity must be a ComponentActivity
        // for the cast to hold.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(permission,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    // Unregistering on the first answer frees the key, so a later request can
                    // register it again.
                    launcher[0].unregister();
                    if (granted) {
                        callback.onGranted(Collections.singletonList(permission));
                    } else {
                        callback.onDenied();
                    }
                });
        launcher[0].launch(permission);
    }
}
