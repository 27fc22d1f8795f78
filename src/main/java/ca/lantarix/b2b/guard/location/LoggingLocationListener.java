/*
 * LocationListener that logs every callback under the given tag and forwards only location changes
 * to the supplied callback; status and provider changes are logged and otherwise dropped.
 */
package ca.lantarix.b2b.guard.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import ca.lantarix.b2b.guard.ui.ValueCallback;

public class LoggingLocationListener implements LocationListener {
    private final String tag;
    /**
     * Invoked on each fix with the location as received, after that location is logged; it must be
     * non-null because onLocationChanged calls it without a check.
     */
    private final ValueCallback<Location> callback;

    public LoggingLocationListener(String tag, ValueCallback<Location> callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(tag, "onLocationChanged: " + location);
        callback.accept(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(tag, "onStatusChanged: " + provider + " status : " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(tag, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(tag, "onProviderDisabled: " + provider);
    }
}
