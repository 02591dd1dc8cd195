// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the members
// that this app calls.
package com.hjq.permissions;

/** Stands between a permission request and its callback; the app's calls take it as a type only. */
public interface OnPermissionInterceptor {
}
