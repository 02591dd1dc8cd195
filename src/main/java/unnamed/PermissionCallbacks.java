/*
 * Static helpers around a permission request flow: one starts the request by launching
 * PermissionFragment, two forward granted or denied permission lists to an optional
 * OnPermissionCallback, and one takes the same inputs and does nothing.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.PermissionFragment;

import java.util.List;

public final class PermissionCallbacks {
    /**
     * Empty body, so the interceptor, activity, list, flag and callback are all ignored.
     */
    public static void skipCallback(OnPermissionInterceptor onPermissionInterceptor, @NonNull Activity activity, @NonNull List list, boolean z, @Nullable OnPermissionCallback onPermissionCallback) {
    }

    public static void notifyGranted(OnPermissionInterceptor onPermissionInterceptor, @NonNull Activity activity, @NonNull List list, @NonNull List grantedList, boolean quickRequest, @Nullable OnPermissionCallback onPermissionCallback) {
        // The callback is nullable, so with no callback the granted list is dropped; the
        // interceptor, activity and requested list are not read.
        if (onPermissionCallback == null) {
            return;
        }
        onPermissionCallback.onGranted(grantedList, quickRequest);
    }

    public static void notifyDenied(OnPermissionInterceptor onPermissionInterceptor, @NonNull Activity activity, @NonNull List list, @NonNull List deniedList, boolean quickRequest, @Nullable OnPermissionCallback onPermissionCallback) {
        // As with grants, a null callback means the denied list is dropped without notice.
        if (onPermissionCallback == null) {
            return;
        }
        onPermissionCallback.onDenied(deniedList, quickRequest);
    }

    public static void launchPermissionFragment(OnPermissionInterceptor onPermissionInterceptor, @NonNull Activity activity, @NonNull List list, @Nullable OnPermissionCallback onPermissionCallback) {
        // PermissionFragment.launch takes the activity and list first, then the interceptor and
        // callback, so the order differs from this method's parameters.
        PermissionFragment.launch(activity, list, onPermissionInterceptor, onPermissionCallback);
    }
}
