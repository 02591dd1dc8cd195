package unnamed;

import com.hjq.permissions.OnPermissionPageCallback;

/**
 * Static hook taking an OnPermissionPageCallback; its body is empty, so the callback is never
 * called.
 */
public final class PermissionPageCallbacks {
    public static void noOpPageCallback(OnPermissionPageCallback onPermissionPageCallback) {
    }
}
