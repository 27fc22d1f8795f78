/*
 * Tests the app's background parts: the location service, the boot broadcast and the push
 * messaging service. The location test starts LocationUpdateService and feeds it one GPS fix. It
 * then checks the fix is geocoded, saved in preferences, posted to the backend's "positions" table
 * and announced on EventBus, and that the service lets go of the GPS and EventBus when stopped or
 * destroyed. The push test sends two messages, then follows the first notification's tap intent
 * through the splash screen to Home.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import ca.lantarix.b2b.guard.firebase.MsgService;
import ca.lantarix.b2b.guard.location.LocationUpdateService;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BackgroundTest extends AppTestSupport {

    public static class Announcements {
        final List<LocationUpdateService.LocationEvent> events = new ArrayList<>();

        @Subscribe
        public void on(LocationUpdateService.LocationEvent event) {
            events.add(event);
        }
    }

    @Test
    public void locationServiceSavesPostsAndAnnouncesEachFixUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine, coarse and background location are all granted before the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same coordinates as the fix below, so the address that gets posted and saved comes
        // from this entry.
        DeviceGeocoder.knows("Strand Street, Cape Town", -33.9190, 18.4200);
        PreferencesStore prefs = signIn("1");
        Announcements announcements = new Announcements();
        EventBus.getDefault().register(announcements);

        // Starts the service with flags 0 and start id 1, as the system would for a first start.
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(StringResources.b2b_loc_notification_channel_id), foreground.getChannelId());
        // Tapping the foreground notification opens the splash screen, not Home directly.
        Intent tap = shadowOf(foreground.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.9190);
        fix.setLongitude(18.4200);
        fix.setTime(System.currentTimeMillis());
        // Both timestamps are set from the current clocks, so the fix carries the present wall
        // time and elapsed time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // The condition needs exactly two announcements from this single fix, together with a
        // posted row.
        waitFor("position posted", () -> !backend.table("positions").isEmpty() && announcements.events.size() == 2);
        Map<String, String> posted = backend.table("positions").get(0);
        // The backend stores text, so -33.9190 arrives as "-33.919".
        assertEquals("-33.919", posted.get("lat"));
        assertEquals("Strand Street, Cape Town", posted.get("address"));
        assertEquals(-33.9190, prefs.getCurrentLat(), 0);
        assertEquals("Strand Street, Cape Town", prefs.getCurrentAddress());
        // Unregistered before stopping, so events from the rest of the test do not reach the list.
        EventBus.getDefault().unregister(announcements);

        prefs.clearAll();
        // Preferences are cleared first, and the stop event then makes the service stop itself.
        LocationUpdateService.postStopEvent();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // the system ends the service while the guard is still available: the GPS and the events are let go
        signIn("1");
        // A new sign-in and start: this time the service is destroyed from outside instead of
        // stopping itself.
        ServiceController<LocationUpdateService> again = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        again.destroy();
        // Destroy must remove the single listener registered at start and unregister the service
        // from EventBus.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(again.get()));
    }

    @Test
    public void bootRestartsTheLocationServiceOnlyForASignedInGuard() {
        Application app = RuntimeEnvironment.getApplication();
        // With no guard signed in, the boot broadcast starts no service; idle runs the receiver
        // first.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        signIn("1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedService takes the started intent off the queue, so it can be read only
        // once.
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a notification message with a fixed body and two data values. The tests read "target"
     * back from the tap intent and look the notification up by the id that matches "sender_id".
     */
    private static RemoteMessage push(String title, String target, String senderId) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", "Open the app");
        message.putString("target", target);
        message.putString("sender_id", senderId);
        return new RemoteMessage(message);
    }

    @Test
    public void pushIsShownAndOpensTheAppAtItsTarget() {
        signIn("1");
        Application app = RuntimeEnvironment.getApplication();
        MsgService service = Robolectric.buildService(MsgService.class).create().get();
        // Two pushes are sent; the one with sender "21" is the one checked, found under
        // notification id 21.
        service.onMessageReceived(push("New panic alert", "4", "21"));
        service.onMessageReceived(push("New message", "1", "22"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(21);
        assertEquals(app.getString(StringResources.b2b_notification_channel_id), shown.getChannelId());
        assertEquals("New panic alert", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open the app", shown.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap intent carries the target as the string "4"; the splash screen hands it to Home
        // as the int 4.
        assertEquals("4", tap.getStringExtra("target"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("target", 0));

        // The new token replaces the "device-token" that signIn stored.
        service.onNewToken("new-device-token");
        assertEquals("new-device-token", App.getInstance().getPreferencesStore().getFcmToken());
    }
}
