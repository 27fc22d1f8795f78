/*
 * Factory for the permission requester, plus a check that a context holds every listed permission.
 */
package ca.lantarix.b2b.guard.ui.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {

    public static PermissionRequester create() {
        return new PermissionRequestHandler();
    }

    public static boolean hasAll(final Context context, final String... permissions) {
        // A null context counts as not granted, and an empty permission list counts as granted.
        if (context == null) return false;
        for (final String permission : permissions)
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                return false;
        return true;
    }
}
