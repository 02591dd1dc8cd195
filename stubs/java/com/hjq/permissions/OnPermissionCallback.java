// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the members
// that this app calls.
package com.hjq.permissions;

import java.util.List;

/** Hears which of the requested permissions are granted and which are denied. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
