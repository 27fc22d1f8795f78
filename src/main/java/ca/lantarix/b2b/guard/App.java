/*
 * Keeps the running Application in a static field so the static helpers can reach a Context from
 * anywhere. onCreate sets that field, creates the preferences store, initializes Places with a key
 * from string resources, and on Android 8.0 and later registers two notification channels. Every
 * static helper reads the field, so calling one before onCreate has run throws a
 * NullPointerException. showToast posts to the main looper, so any thread may call it.
 */
package ca.lantarix.b2b.guard;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ca.lantarix.b2b.guard.location.LocationUpdateService;
import ca.lantarix.b2b.guard.storage.PreferencesStore;

import com.google.android.libraries.places.api.Places;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: holds the preferences store, shows toasts and creates the notification channels.
 */
public class App extends Application {

    /**
     * Set only in onCreate and null until then.
     */
    private static App instance;
    private PreferencesStore preferencesStore;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void showToast(int messageId) {
        showToast(instance.getString(messageId));
    }

    public static void showToast(CharSequence message) {
        // The Toast is built inside the posted runnable, so it is created and shown on the main
        // thread even when the caller is an IO or callback thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(instance, message, Toast.LENGTH_SHORT).show());
    }

    public PreferencesStore getPreferencesStore() {
        return preferencesStore;
    }

    public String getCompanyId() {
        return getString(R.string.company_id);
    }

    public void showNoConnectionMessage() {
        showToast(StringResources.msg_internet_issue);
    }

    public void notifyLocationUpdated() {
        // Each post creates a new LocationEvent on the default EventBus; only subscribers
        // registered on that bus receive it.
        EventBus.getDefault().post(new LocationUpdateService.LocationEvent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static helpers already work during the rest of the setup.
        instance = this;
        preferencesStore = new PreferencesStore(this);
        Places.initialize(this, getString(StringResources.google_maps_key));
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The general channel uses high importance and the location channel low importance.
            // Both are registered on every launch, which the platform allows for an existing id.
            manager.createNotificationChannel(new NotificationChannel(getString(StringResources.b2b_notification_channel_id),
                    getString(StringResources.b2b_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(getString(StringResources.b2b_loc_notification_channel_id),
                    getString(StringResources.b2b_loc_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
