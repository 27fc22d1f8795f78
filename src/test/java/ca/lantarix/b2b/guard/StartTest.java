/*
 * Launches SplashActivity with nobody signed in and waits until a LoginFragment fills flContainer.
 * It then checks that the login button exists and that the activity has not finished itself.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;
import ca.lantarix.b2b.guard.ui.login.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsLoginWhenNobodyIsSignedIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls instead of asserting at once, since the fragment may only be placed after setup
        // returns.
        waitFor("login screen", () -> splash.getSupportFragmentManager().findFragmentById(ViewIds.flContainer) instanceof LoginFragment);
        assertNotNull(splash.findViewById(ViewIds.btLogin));
        assertTrue(!splash.isFinishing());
    }
}
