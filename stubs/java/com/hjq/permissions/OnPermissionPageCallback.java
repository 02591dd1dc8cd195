// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the members
// that this app calls.
package com.hjq.permissions;

/** Hears the return from the system's permission settings page; the app takes it as a type only. */
public interface OnPermissionPageCallback {
}
