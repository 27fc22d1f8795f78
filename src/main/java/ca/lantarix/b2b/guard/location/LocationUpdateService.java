/*
 * Foreground service that tracks the guard's GPS position, reverse-geocodes it, stores it and
 * sends it to the server. onStartCommand acquires locks, requests GPS updates, registers on the
 * EventBus and shows the ongoing notification. Each fix arrives in onLocationChanged and passes
 * through handleLocation to processLocation. processLocation queues a TimedTask on a private
 * HandlerThread, so geocoding and the network call run off the main thread. The task writes the
 * newest country and address into the static lastAddress pair, saves them, posts a LocationEvent
 * and notifies the App. Teardown happens in stopLocationServiceEvent, which ignores a
 * StopServiceEvent while tracking is enabled but always runs when called from onDestroy.
 */
package ca.lantarix.b2b.guard.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LongSparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.base.BaseService;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.network.api.location.GuardLocationRepository;
import ca.lantarix.b2b.guard.geocode.model.AddressComponent;
import ca.lantarix.b2b.guard.geocode.model.GeocodeResult;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocationUpdateService extends BaseService implements LocationListener {

    private static final String TAG = LocationUpdateService.class.getSimpleName();

    /**
     * Shared by all instances: index 0 holds the last country and index 1 the last formatted
     * address; both start as empty strings in the static block below.
     */
    private static final AtomicReference<String[]> lastAddress = new AtomicReference<>(new String[2]);
    private final AtomicReference<LocationManager> locationManager = new AtomicReference<>();
    private final AtomicReference<String> userId = new AtomicReference<>("");
    private final AtomicReference<Geocoder> geocoder = new AtomicReference<>();
    /**
     * TimedTasks posted to the handler but not yet finished, keyed by their creation time in
     * milliseconds, so a stop can remove them from the handler. Two tasks created in the same
     * millisecond share a key, and the later put replaces the earlier entry.
     */
    private final LongSparseArray<TimedTask> pendingTasks = new LongSparseArray<>();
    private final AtomicReference<GuardLocationRepository> locationRepository = new AtomicReference<>(new GuardLocationRepository());

    private Handler handler;
    private AtomicReference<PreferencesStore> storage = new AtomicReference<>();


    public static boolean running = false;
    private int retryCount = 1;
    static {
        lastAddress.get()[0] = "";
        lastAddress.get()[1] = "";
    }

    /**
     * Reverse-geocodes one coordinate with the platform Geocoder and stores the country and first
     * address line in lastAddress. Components are added in the order street, sub-locality, area,
     * state, country, zip. Street number and street join as "12, Main St", and sub-locality and
     * locality join as "Downtown, Toronto"; when one of the two parts is empty, the other is used
     * alone.
     */
    private synchronized void updateAddress(double latitude, double longitude) {
        String country = "";
        GeocodeResult addressItem = new GeocodeResult();
        try {
            List<Address> addresses = getGeocoder().getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String firstAddressLine = StringUtils.nullToEmpty(address.getAddressLine(0));

                String area = StringUtils.nullToEmpty(address.getLocality()),
                        subLocality = StringUtils.nullToEmpty(address.getSubLocality()),
                        street = StringUtils.nullToEmpty(address.getThoroughfare()),
                        streetNo = StringUtils.nullToEmpty(address.getSubThoroughfare());
                if(!streetNo.isEmpty()){
                    if(street.isEmpty()) street = streetNo;
                    else{
                        street = streetNo.concat(", ").concat(street);
                    }
                }
                if(subLocality.isEmpty()) subLocality = area;
                else{
                    if(!area.isEmpty()) subLocality =  subLocality.concat(", ").concat(area);
                }
                String state =  StringUtils.nullToEmpty(address.getAdminArea());
                country = StringUtils.nullToEmpty(address.getCountryName());
                String zip = StringUtils.nullToEmpty(address.getPostalCode());
                List<AddressComponent> addressComponents = addressItem.getAddressComponents();
                addressComponents.add(buildAddressItem(street));
                addressComponents.add(buildAddressItem(subLocality));
                addressComponents.add(buildAddressItem(area));
                addressComponents.add(buildAddressItem(state));
                addressComponents.add(buildAddressItem(country));
                addressComponents.add(buildAddressItem(zip));
                addressItem.setAddressComponents(addressComponents);
                addressItem.setFormattedAddress(firstAddressLine);
            }
        } catch (Exception e) {
            // Geocoder I/O errors land here, and any country read before the failure is still
            // written below.
            DebugLog.logThrowable(TAG, e);
            country = StringUtils.nullToEmpty(country);
        }
        // Written even when no address was found, so lastAddress reflects the latest attempt
        // rather than an older fix.
        lastAddress.get()[0] = country;
        lastAddress.get()[1] = addressItem.getFormattedAddress();
    }

    private synchronized AddressComponent buildAddressItem(String property) {
        AddressComponent addressComponent = new AddressComponent();
        addressComponent.setLongName(property);
        addressComponent.setShortName(property);
        return addressComponent;
    }

    private synchronized Geocoder getGeocoder() {
        if (geocoder.get() == null) {
            geocoder.set(new Geocoder(App.getInstance(), Locale.getDefault()));
        }
        return geocoder.get();
    }

    /**
     * Caches the guard id from storage; while the cached value is empty, each call rereads
     * storage, so an id saved later is picked up.
     */
    private String getGuardId() {
        if (StringUtils.isEmpty(userId.get())) {
            userId.set(getStorage().getGuardId());
        }
        return userId.get();
    }
    private synchronized LocationManager getLocationManager() {
        if (locationManager.get() == null) {
            locationManager.set((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        }
        return locationManager.get();
    }

    /**
     * Created once; the single HandlerThread named after TAG handles all location tasks, so fixes
     * are processed one at a time in the order they were posted.
     */
    private Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    private synchronized PreferencesStore getStorage() {
        if (storage.get() == null) {
            storage.set(App.getInstance().getPreferencesStore());
        }
        return storage.get();
    }

    /**
     * A null fix triggers a fresh GPS request while retryCount is below 4. Because the counter
     * starts at 1, that allows three retries (at counts 1, 2 and 3). After that, null fixes are
     * only skipped, because the counter is never lowered. Non-null fixes go to processLocation
     * inside runSafely.
     */
    @SuppressLint("MissingPermission")
    private synchronized void handleLocation(final Location location) {
        if(retryCount < 4 && location == null){
            retryCount++;
            requestLocation();
        }

        AppHelper.runSafely(TAG, () -> {
            if (location != null) {
                processLocation(location);
            }
        });
    }

    /**
     * @implNote remove location updates from the LocationManager
     */
    private void removeLocationUpdates() {
        AppHelper.runSafely(TAG, () -> getLocationManager().removeUpdates(LocationUpdateService.this));
    }

    private synchronized boolean isTrackingEnabled() {
        return getStorage().isGuardAvailable();
    }

    /**
     * Entry point for callers such as the boot receiver. startForegroundService obliges the
     * service to call startForeground soon afterwards, which onStartCommand does.
     */
    public static void start(Context context) {
        if (null != context) {
            ContextCompat.startForegroundService(context, new Intent(context, LocationUpdateService.class));
        } else{
            DebugLog.logInfo(TAG, "start context is null");
        }
    }

    /**
     * Clears any earlier registration, then asks the GPS provider for updates at most every 1000
     * ms and 10 m, so the service holds a single request. Without location permission it only
     * logs.
     */
    private synchronized void requestLocation(){
        removeLocationUpdates();
        if (AppHelper.hasLocationPermissions(LocationUpdateService.this)) {
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 10.0f, LocationUpdateService.this);
        } else {
            DebugLog.logThrowable(TAG, new Exception("Permission Denied!"));
        }
    }


    private void startForegroundNotification() {
        try {
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            notificationIntent.putExtra("is_location_notification", true);
            // The same nonzero value serves as the pending intent request code and the foreground
            // notification id; startForeground does not accept an id of 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0xE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(StringResources.b2b_loc_notification_channel_id));
            builder.setContentTitle(getString(StringResources.location_service_notification_title));
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(DrawableIds.notification_icon);
            builder.setDefaults(Notification.PRIORITY_DEFAULT);
            builder.setSound(null);    // assign null ringtone
            startForeground(0xE, builder.build());
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    /**
     * Runnable stamped with its creation time, which doubles as its key in pendingTasks.
     */
    private abstract static class TimedTask implements Runnable {
        final long createdAt = System.currentTimeMillis();
    }

    private static class StopServiceEvent {
        public StopServiceEvent() {
        }
    }
    /**
     * Asks a running service to stop; the subscriber ignores the request while the guard is still
     * available.
     */
    public static void postStopEvent() {
        EventBus.getDefault().post(new StopServiceEvent());
    }
    /**
     * Empty marker posted after each new position has been saved to storage.
     */
    public static class LocationEvent {
        public LocationEvent() {
        }
    }

    /**
     * Queues the geocode, save, event post and server sync for one fix on the background handler,
     * and records the task so a stop can cancel it before it runs. The save reads lastAddress
     * right after updateAddress fills it. A sync failure is logged and does not keep the task from
     * removing itself from pendingTasks.
     */
    private void processLocation(final Location location) {
        final TimedTask timedTask = new TimedTask() {
            @Override
            public void run() {
                updateAddress(location.getLatitude(), location.getLongitude());
                getStorage().saveCurrentPosition(location.getLatitude(), location.getLongitude(), lastAddress.get()[0], lastAddress.get()[1]);
                EventBus.getDefault().post(new LocationEvent());
                try {
                    String syncResponse = locationRepository.get().sendLocationSync(getGuardId(),
                            location.getLatitude(), location.getLongitude(), lastAddress.get()[1]);
                    // A null reply leaves the previously saved sync result in place.
                    if (null != syncResponse) getStorage().saveLocationSync(syncResponse);
                } catch (Exception ex) {
                    DebugLog.logThrowable(TAG, ex);
                }
                // stopLocationServiceEvent also iterates pendingTasks on another thread, so every
                // access holds its lock.
                synchronized (pendingTasks) {
                    pendingTasks.remove(createdAt);
                }

                try {
                    App.getInstance().notifyLocationUpdated();
                }catch (Exception ex){
                }
            }
        };
        synchronized (pendingTasks) {
            pendingTasks.put(timedTask.createdAt, timedTask);
        }
        getHandler().post(timedTask);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
        stopLocationServiceEvent(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY below makes the system recreate the service after killing it, and this
        // method then runs again, so each step must tolerate repeats. The isRegistered check
        // prevents a second EventBus registration, which EventBus rejects.
        running = true;
        DebugLog.logDebug(TAG, "Service Started");
        AppHelper.acquireLocks(LocationUpdateService.this);
        requestLocation();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run shortly after startForegroundService, or the system stops the app.
        startForegroundNotification();

        return START_STICKY;
    }

    @Subscribe
    public void stopLocationServiceEvent(StopServiceEvent event) {
        // a stop event leaves an available guard tracked; onDestroy (no event) always cleans up
        if (event != null && isTrackingEnabled()) return;

        AppHelper.runSafely(TAG, () -> {
            if (EventBus.getDefault().isRegistered(LocationUpdateService.this)) {
                EventBus.getDefault().unregister(LocationUpdateService.this);
            }
            getLocationManager().removeUpdates(LocationUpdateService.this);
        });

        AppHelper.runSafely(TAG, () -> stopForeground(true));

        // Cancels tasks still waiting on the handler, then quits its looper; a task already
        // running finishes, and later posts are not processed.
        AppHelper.runSafely(TAG, () -> {
            synchronized (pendingTasks) {
                int size = pendingTasks.size();
                for (int i = 0; i < size; i++) {
                    getHandler().removeCallbacks(pendingTasks.get(pendingTasks.keyAt(i)));
                }
                pendingTasks.clear();
            }
            getHandler().getLooper().quit();
        });

        // Releases the locks that onStartCommand acquired before the service stops itself.
        AppHelper.releaseLocks();
        AppHelper.runSafely(TAG, LocationUpdateService.this::stopSelf);
    }
}
