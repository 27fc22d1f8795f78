package ca.lantarix.b2b.guard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.stub.BackendServer;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement in stubs/, reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        backend.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs the main looper until the condition holds, the app's clock going on as real time does;
     * the app's network answers arrive meanwhile.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The state a login with this guard of the backend leaves behind. */
    protected PreferencesStore signIn(String guardId) {
        GuardProfile profile = new Gson().fromJson(new Gson().toJson(backend.find("guards", "guard_id", guardId)), GuardProfile.class);
        PreferencesStore prefs = App.getInstance().getPreferencesStore();
        prefs.saveGuard(profile);
        prefs.setKey(profile.getGoogleApiKey());
        prefs.setSiteManagementEnabled(profile.siteManagement);
        prefs.setFcmToken("device-token");
        return prefs;
    }
}
