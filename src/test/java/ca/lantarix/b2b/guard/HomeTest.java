/*
 * Robolectric tests of the home screen. Each test opens HomeActivity for a signed-in guard through
 * openHome and drives it with clicks on real views. They cover the bottom tabs and back handling,
 * the "target" extra that picks the first screen, the position ping and unread badge, logout
 * online and offline, the dashboard map, the availability switch and SOS. Results are read both
 * from the views and from the stub backend's tables and logged requests, and asynchronous work is
 * awaited with waitFor polls.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ca.lantarix.b2b.guard.panicalert.ui.PanicAlertNotificationsFragment;
import ca.lantarix.b2b.guard.profile.edit.EditProfileFragment;
import ca.lantarix.b2b.guard.ui.home.AccountFragment;
import ca.lantarix.b2b.guard.ui.home.ChatFragment;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.home.HomeFragment;
import ca.lantarix.b2b.guard.ui.home.RoutesFragment;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


public class HomeTest extends AppTestSupport {

    /**
     * Tab indices used in these tests: 1 is chat, 2 routes and 3 account; the home fragment is
     * shown before any tab is clicked.
     */
    private static AlphaTabsIndicator tabs(HomeActivity home) {
        return home.findViewById(ViewIds.atiHome);
    }

    /**
     * Builds launch extras whose "target" string picks the first screen openHome shows; the tests
     * pass "1" to "4".
     */
    private static Bundle target(String target) {
        Bundle extras = new Bundle();
        extras.putString("target", target);
        return extras;
    }

    @Test
    public void tabsAndBackNavigation() {
        HomeActivity home = openHome("1", new Bundle());
        assertTrue(shownIn(home, ViewIds.flContainer) instanceof HomeFragment);
        tabs(home).getTabView(1).performClick();
        waitFor("chat tab", () -> shownIn(home, ViewIds.flContainer) instanceof ChatFragment);
        tabs(home).getTabView(2).performClick();
        waitFor("routes tab", () -> shownIn(home, ViewIds.flContainer) instanceof RoutesFragment);
        tabs(home).getTabView(3).performClick();
        waitFor("account tab", () -> shownIn(home, ViewIds.flContainer) instanceof AccountFragment);
        // The first back press from a non-home tab returns to the dashboard rather than leaving
        // the activity.
        home.onBackPressed();
        waitFor("dashboard", () -> shownIn(home, ViewIds.flContainer) instanceof HomeFragment);
        // A back press on the dashboard asks for confirmation, so the latest alert dialog must
        // carry the exit message.
        home.onBackPressed();
        assertEquals(home.getString(StringResources.msg_exit_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Drains every activity started for a result; none may carry request code 283, the check
        // the assertion message calls "no update flow".
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started;
             (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            assertTrue("no update flow", started.requestCode != 283);
        }
    }

    @Test
    public void targetsOpenTheirScreensAndRoutesNeedSiteManagement() {
        // Each target gets its own HomeActivity: "3" waits for the edit-profile fragment and "4"
        // for the panic-alerts fragment by their tags, and "1" waits for the chat tab in the
        // container.
        HomeActivity profile = openHome("1", target("3"));
        waitFor("profile in edit mode", () -> profile.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG) != null);
        HomeActivity alerts = openHome("1", target("4"));
        waitFor("panic alerts", () -> alerts.getSupportFragmentManager().findFragmentByTag(PanicAlertNotificationsFragment.TAG) != null);
        HomeActivity chat = openHome("1", target("1"));
        waitFor("chat tab", () -> shownIn(chat, ViewIds.flContainer) instanceof ChatFragment);
        // Guard "2" is opened with the routes target, yet its routes tab view is GONE and the
        // routes fragment is not shown.
        HomeActivity noRoutes = openHome("2", target("2"));
        assertEquals(View.GONE, tabs(noRoutes).getTabView(2).getVisibility());
        assertFalse(shownIn(noRoutes, ViewIds.flContainer) instanceof RoutesFragment);
    }

    @Test
    public void pingsThePositionAndShowsTheControlRoomsUnreadCount() {
        // The saved position and a message from the control-room sender exist before the screen
        // opens, so the first ping and the unread count are built from this data.
        signIn("1").saveCurrentPosition(-33.92, 18.42, "South Africa", "1 Dock Road");
        backend.sendMessage("control_room:7", "1", "Report in please");
        HomeActivity home = openHome("1", new Bundle());
        TextView chatTab = tabs(home).getTabView(1);
        // The badge is part of the chat tab's text: one unread message gives a text ending in
        // "(1)".
        waitFor("unread badge", () -> chatTab.getText().toString().endsWith("(1)"));
        assertEquals("1 Dock Road", backend.table("positions").get(0).get("address"));
        // Counts the rows after the first ping; a larger count later shows that the screen pings
        // again without any user action.
        int pings = backend.table("positions").size();
        waitFor("next ping", () -> backend.table("positions").size() > pings);
    }

    @Test
    public void logoutClearsTheGuardAndReturnsToLogin() {
        HomeActivity home = openHome("1", new Bundle());
        home.findViewById(ViewIds.ibtLogout).performClick();
        // The logout button opens a confirmation dialog first, and the logout starts from its
        // positive button.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each poll consumes the next started activity, so intents for other screens are discarded
        // until the splash screen's intent appears.
        waitFor("login screen", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName());
        });
        // Logout clears the stored guard id on the device and the fcm_token on the server row, and
        // the last logged request is the logout call.
        assertFalse(App.getInstance().getPreferencesStore().hasGuardId());
        assertNull(backend.find("guards", "guard_id", "1").get("fcm_token"));
        // replaceAll strips everything up to the last slash, leaving the endpoint name:
        // ".../api/logout" becomes "logout".
        assertEquals("logout", backend.requests.get(backend.requests.size() - 1).get("request").replaceAll(".*/", ""));
    }

    @Test
    public void logoutOfflineStays() {
        HomeActivity home = openHome("1", new Bundle());
        // With no active network the click yields the internet-issue toast, and both the guard id
        // and the activity are kept.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(ViewIds.ibtLogout).performClick();
        waitForToast(home.getString(StringResources.msg_internet_issue));
        assertTrue(App.getInstance().getPreferencesStore().hasGuardId());
        assertFalse(home.isFinishing());
    }

    @Test
    public void dashboardMapShowsTheGuardAndItsSatelliteView() {
        // Location permissions, an enabled GPS provider and a known address are set before the
        // activity opens, so the dashboard can start location updates and geocode the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceGeocoder.knows("Bree Street, Cape Town", -33.9180, 18.4181);
        HomeActivity home = openHome("1", new Bundle());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.9180);
        fix.setLongitude(18.4181);
        TextView addressText = home.findViewById(ViewIds.tvAddress);
        // The fix is sent again on every poll, so it is still delivered if updates begin after the
        // first poll; the wait ends once the geocoded line is shown.
        waitFor("geocoded address", () -> {
            shadowOf(locations).simulateLocation(fix);
            return addressText.getText().toString().equals("Bree Street, Cape Town");
        });
        GoogleMap map = mapOf(home.findViewById(ViewIds.mvHome));
        // The guard marker is found by its title; get() fails the test when no marker has that
        // title.
        Marker guard = map.getMarkers().stream().filter(m -> m.getTitle().equals(home.getString(StringResources.label_guard_marker))).findFirst().get();
        assertEquals(new LatLng(-33.9180, 18.4181), guard.getPosition());
        assertTrue(guard.isVisible());

        // The satellite toggle switches between hybrid and normal map types and stores the choice
        // in preferences.
        home.findViewById(ViewIds.ibtToggleSatelliteView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(App.getInstance().getPreferencesStore().isSatelliteMode());
        home.findViewById(ViewIds.ibtToggleSatelliteView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The location button moves the camera back onto the last fix.
        home.findViewById(ViewIds.ivLocationBtn).performClick();
        assertEquals(new LatLng(-33.9180, 18.4181), map.getCameraPosition().target);
    }

    @Test
    public void availabilitySwitchIsKeptByTheServer() {
        HomeActivity home = openHome("1", new Bundle());
        // The switch starts on for guard "1". The click goes to the surrounding layout, not to the
        // switch itself.
        SwitchCompat available = home.findViewById(ViewIds.scGuardAvailability);
        assertTrue(available.isChecked());
        home.findViewById(ViewIds.llGuardAvailabilityBtn).performClick();
        waitForToast(home.getString(StringResources.msg_guard_availablity_off));
        assertFalse(available.isChecked());
        // The server row's is_available becomes "0", so the unchecked switch matches what the
        // backend stored.
        assertEquals("0", backend.find("guards", "guard_id", "1").get("is_available"));
    }

    @Test
    public void sosReachesTheControlRoom() {
        HomeActivity home = openHome("1", new Bundle());
        // One click is enough to produce the toast and a row in the sos table for guard "1".
        home.findViewById(ViewIds.ibtSOS).performClick();
        waitForToast("Your SOS was sent to the control room.");
        assertEquals("1", backend.table("sos").get(0).get("guard_id"));
    }
}
