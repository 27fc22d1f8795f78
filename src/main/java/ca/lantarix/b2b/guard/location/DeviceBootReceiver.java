/*
 * Restarts the location tracking service once the device finishes booting, but only when the
 * stored preferences mark the guard as available. Every received intent is logged first, including
 * ones that are ignored.
 */
package ca.lantarix.b2b.guard.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.util.DebugLog;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logIntent(intent);
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && App.getInstance().getPreferencesStore().isGuardAvailable()) {
            LocationUpdateService.start(context);
        }
    }
}
