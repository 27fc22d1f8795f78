package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileFragment;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;
import ca.lantarix.b2b.guard.stub.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement in stubs/, reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class AppTestSupport {
    /**
     * Started for every test and reset, so rows written by one test never reach the next.
     */
    protected BackendServer backend;
    /** The lifecycle of the Home screen that openHome opened. */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        backend.reset();
        // Drops the addresses earlier tests registered with DeviceGeocoder.knows.
        DeviceGeocoder.addresses.clear();
        // Every media source reports a length of 1000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs the main looper until the condition holds, the app's clock going on five times as fast as
     * real time; the app's network answers arrive meanwhile.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of real time. Each round adds 100 ms of app time and sleeps 20 ms, so app
        // time runs 100/20 = 5 times faster. A full timeout covers at most 500 rounds, about 50 s
        // of app time.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads, such as network answers, real time to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Opens Home as the launcher does for the signed-in guard, with the extras a notification would carry. */
    protected HomeActivity openHome(String guardId, Bundle extras) {
        // Sign-in comes first because the splash screen decides where to go from the stored guard.
        signIn(guardId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtras(extras)).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The splash screen must forward to Home. Anything else means the sign-in state was not
        // recognised.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        homeController = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Runs Home's first fragment transactions and posted work.
        shadowOf(Looper.getMainLooper()).idle();
        return homeController.get();
    }

    /** The panic profile of a client of the backend, opened with the client's details and no panic of theirs. */
    protected PanicProfileActivity clientProfile(String clientId) {
        Gson gson = new Gson();
        // The backend row goes through JSON so its keys map onto PanicAlert's fields by their Gson
        // names.
        PanicAlert alert = gson.fromJson(gson.toJson(backend.find("clients", "client_id", clientId)), PanicAlert.class);
        return Robolectric.buildActivity(PanicProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PanicProfileActivity.class).putExtras(PanicProfileFragment.buildArguments(alert))).setup().get();
    }

    /** The map that the Maps stand-in hands to the view's onMapReady callbacks. */
    protected static GoogleMap mapOf(MapView view) {
        // A one-element array, because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    protected static Fragment shownIn(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The state a login with this guard of the backend leaves behind. */
    protected PreferencesStore signIn(String guardId) {
        // Same JSON round trip, mapping the backend row onto GuardProfile.
        GuardProfile profile = new Gson().fromJson(new Gson().toJson(backend.find("guards", "guard_id", guardId)), GuardProfile.class);
        PreferencesStore prefs = App.getInstance().getPreferencesStore();
        prefs.saveGuard(profile);
        prefs.setKey(profile.getGoogleApiKey());
        prefs.setSiteManagementEnabled(profile.siteManagement);
        // A fixed token; onNewToken is expected to replace it.
        prefs.setFcmToken("device-token");
        return prefs;
    }
}
