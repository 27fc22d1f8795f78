/*
 * Robolectric tests of the panic-alert flow from the guard's side. They cover panics raised in the
 * stub backend, the alarm and pending count on the dashboard, picking an alert from the list
 * dialog, and accepting or rejecting it. They also cover the client's profile with call, chat and
 * live tracking, the pending and accepted lists on the account tab, and the incident report. Most
 * tests start from home(), which signs guard "1" in with a saved position and opens HomeActivity,
 * and then call choose to select an alert by the client's name.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.data.events.ReportSubmittedEvent;
import ca.lantarix.b2b.guard.panicalert.ui.PanicAlertNotificationsFragment;
import ca.lantarix.b2b.guard.ui.home.AccountFragment;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.home.HomeFragment;
import ca.lantarix.b2b.guard.ui.panics.ChatFragment;
import ca.lantarix.b2b.guard.ui.panics.IncidentReportActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicTrackingFragment;
import ca.lantarix.b2b.guard.ui.panics.pending.PendingRequestsFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

public class PanicTest extends AppTestSupport {

    /**
     * The saved point -33.9180,18.4181 is where the guard-marker assertions expect the guard; the
     * panics in these tests are raised at -33.93,18.43.
     */
    private HomeActivity home() {
        signIn("1").saveCurrentPosition(-33.9180, 18.4181, "South Africa", "Bree Street");
        return openHome("1", new Bundle());
    }

    private static Marker marker(GoogleMap map, String title) {
        // Only visible markers count, so a hidden marker with the same title is skipped. The
        // method returns null when none matches, and assertAt then fails on it.
        return map.getMarkers().stream().filter(m -> m.isVisible() && title.equals(m.getTitle())).findFirst().orElse(null);
    }

    /** The marker stands at the point, to the polyline's precision. */
    private static void assertAt(double latitude, double longitude, Marker marker) {
        assertEquals(latitude, marker.getPosition().latitude, 1e-5);
        assertEquals(longitude, marker.getPosition().longitude, 1e-5);
    }

    /** Waits for the alerts dialog that a new panic opens, and chooses the alert of that client. */
    private static void choose(HomeActivity home, String clientName) {
        waitFor("alerts dialog", () -> home.getSupportFragmentManager().findFragmentByTag(PanicAlertNotificationsFragment.TAG) != null);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(PanicAlertNotificationsFragment.TAG);
        RecyclerView list = dialog.requireView().findViewById(ViewIds.rvPanicAlertNotifications);
        waitFor(clientName + " listed", () -> row(list, clientName) != null);
        // The row is looked up again instead of being kept from the wait, and idling the main
        // looper runs whatever the click posted.
        row(list, clientName).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches only the rows the RecyclerView has laid out as children, not its whole adapter, and
     * returns null when no row's user name equals the given text.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView user = list.getChildAt(i).findViewById(ViewIds.tvUserName);
            if (user != null && name.contentEquals(user.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void incomingAlertRingsAndIsChosenFromTheList() throws Exception {
        HomeActivity home = home();
        // Client "22" raises a panic for guard "1" at a point south-east of the guard, and the
        // dashboard must show one pending request.
        backend.raisePanic("22", "1", "Hijacking", -33.9300, 18.4300);
        TextView pending = home.findViewById(ViewIds.tvPendingPanicRequestsCount);
        waitFor("pending count", () -> pending.isShown() && "1".contentEquals(pending.getText()));
        Fragment dashboard = shownIn(home, ViewIds.flContainer);
        // The alarm player is private, so it is read by reflection; the test breaks if
        // HomeFragment renames that field.
        Field alarm = HomeFragment.class.getDeclaredField("alarmPlayer");
        alarm.setAccessible(true);
        MediaPlayer player = (MediaPlayer) alarm.get(dashboard);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        waitFor("alerts dialog", () -> home.getSupportFragmentManager().findFragmentByTag(PanicAlertNotificationsFragment.TAG) != null);
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag(PanicAlertNotificationsFragment.TAG)
                .requireView().findViewById(ViewIds.rvPanicAlertNotifications);
        // The dialog lists the new pending alert and an already accepted alert of another client,
        // and each status label has its own text and colour.
        waitFor("both alerts", () -> row(list, "Anna Botha") != null && row(list, "Sipho Mokoena") != null);
        TextView annaStatus = row(list, "Anna Botha").findViewById(ViewIds.tvStatus);
        TextView siphoStatus = row(list, "Sipho Mokoena").findViewById(ViewIds.tvStatus);
        assertEquals(home.getString(StringResources.label_request_pending), annaStatus.getText().toString());
        assertEquals(home.getColor(ColorRes.colorAccent_80), annaStatus.getCurrentTextColor());
        assertEquals(home.getString(StringResources.label_request_accepted), siphoStatus.getText().toString());
        assertEquals(home.getColor(ColorRes.cyan300), siphoStatus.getCurrentTextColor());

        // the bell asks for the list again, and the guard leaves the app before it comes
        home.findViewById(ViewIds.ibtPanicAlertNotifications).performClick();
        // The looper is idled while the activity is stopped; choose below then requires the alerts
        // dialog to be present after the restart.
        homeController.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        homeController.restart().resume();

        choose(home, "Anna Botha");
        // Choosing an alert fills the bottom-sheet panel with the client's name and the accept
        // button, and expands the sheet.
        assertEquals("Anna Botha", ((TextView) home.findViewById(ViewIds.tvUserName)).getText().toString());
        assertTrue(home.findViewById(ViewIds.btAcceptPanicRequest).isShown());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(home.findViewById(ViewIds.clUserDetails)).getState());
    }

    @Test
    public void acceptingDrawsTheRouteToTheClient() {
        HomeActivity home = home();
        // panic holds the raised row. The accept click must leave its status at "3", while a
        // reject in the next test leaves "1".
        Map<String, String> panic = backend.raisePanic("22", "1", "Hijacking", -33.9300, 18.4300);
        choose(home, "Anna Botha");
        home.findViewById(ViewIds.btAcceptPanicRequest).performClick();
        waitForToast(home.getString(StringResources.label_request_accepted));
        assertEquals("3", panic.get("status"));
        TextView distance = home.findViewById(ViewIds.tvDistance);
        // The distance label is filled only once the route has loaded; it must read the
        // destination template with "1.7 km".
        waitFor("route distance", () -> distance.getText().toString().equals(
                home.getString(StringResources.dynamic_label_panic_destination, "1.7 km")));
        // The destination shows the raw coordinates joined by a comma, and double formatting drops
        // trailing zeros: -33.9300 prints as -33.93.
        assertEquals("-33.93,18.43", ((TextView) home.findViewById(ViewIds.tvDestination)).getText().toString());
        GoogleMap map = mapOf(home.findViewById(ViewIds.mvHome));
        // The drawn route has 20 points, which the message reads as ten steps of two points each.
        assertEquals("ten steps of two points", 20, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.getPolylines().get(0).isVisible());
        assertAt(-33.9300, 18.4300, marker(map, home.getString(StringResources.label_user_marker)));
        assertAt(-33.9180, 18.4181, marker(map, home.getString(StringResources.label_guard_marker)));
        // The directions call must carry the directions key, and none of the directions calls may
        // carry company_id or gg_id.
        assertTrue(backend.requests.stream().anyMatch(r -> r.get("request").endsWith("directions/json")
                && "directions-key".equals(r.get("key"))));
        assertTrue("Google gets no company or guard id", backend.requests.stream().noneMatch(r -> r.get("request").endsWith("directions/json")
                && (r.containsKey("company_id") || r.containsKey("gg_id"))));

        // The directions button hands off to an external maps intent: saddr is the guard's saved
        // point (-33.9180 prints as -33.918) and daddr begins with the client's point.
        home.findViewById(ViewIds.ibtDirections).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals("maps.google.com", maps.getData().getHost());
        assertEquals("-33.918,18.4181", maps.getData().getQueryParameter("saddr"));
        assertTrue(maps.getData().getQueryParameter("daddr").startsWith("-33.93,18.43"));
    }

    @Test
    public void rejectingClosesThePanel() {
        HomeActivity home = home();
        Map<String, String> panic = backend.raisePanic("22", "1", "Hijacking", -33.9300, 18.4300);
        choose(home, "Anna Botha");
        home.findViewById(ViewIds.btRejectPanicRequest).performClick();
        waitForToast(home.getString(StringResources.label_request_rejected));
        assertEquals("1", panic.get("status"));
        // Rejecting leaves the panic at status "1" and collapses the details sheet again.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(home.findViewById(ViewIds.clUserDetails)).getState());
    }

    /**
     * Selects the other client's alert, taps its picture and checks that a profile screen was
     * requested. Robolectric only records the started intent, so the activity is built from that
     * intent and set up, and the looper is idled so its first loads run.
     */
    private PanicProfileActivity openProfile(HomeActivity home) {
        choose(home, "Sipho Mokoena");
        home.findViewById(ViewIds.ivPanic).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PanicProfileActivity.class.getName(), intent.getComponent().getClassName());
        PanicProfileActivity profile = Robolectric.buildActivity(PanicProfileActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return profile;
    }

    @Test
    public void profileShowsTheClientWithCallAndChat() {
        HomeActivity home = home();
        backend.raisePanic("22", "1", "Hijacking", -33.9300, 18.4300);
        PanicProfileActivity profile = openProfile(home);
        assertEquals("Sipho Mokoena", ((TextView) profile.findViewById(ViewIds.tvFullName)).getText().toString());
        // The number is shown as dial code plus local digits, but the call intent below dials it
        // with a leading 0 in place of the dial code: "845556666" becomes "tel:0845556666".
        assertEquals("+27", ((TextView) profile.findViewById(ViewIds.tvDialCode)).getText().toString());
        assertEquals("845556666", ((TextView) profile.findViewById(ViewIds.tvMobileNumber)).getText().toString());
        assertEquals("Adderley Street, Cape Town", ((TextView) profile.findViewById(ViewIds.tvAddress)).getText().toString());
        // CALL_PHONE is granted before the click so the click can start the call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.findViewById(ViewIds.ivCallPanicBtn).performClick();
        assertEquals("tel:0845556666", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(ViewIds.ivChatBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chat page is a child of the profile fragment, so it is found through that fragment's
        // child manager rather than the activity's.
        Fragment page = profile.getSupportFragmentManager().findFragmentByTag(ca.lantarix.b2b.guard.ui.panics.PanicProfileFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
        assertNotNull(page);
    }

    @Test
    public void trackingShowsTheLiveRoute() {
        HomeActivity home = home();
        backend.raisePanic("22", "1", "Hijacking", -33.9300, 18.4300);
        PanicProfileActivity profile = openProfile(home);
        profile.findViewById(ViewIds.ibtPanicTracking).performClick();
        // Tracking runs inside the profile activity; its map, distance label and report button are
        // read from the tracking fragment's own view.
        waitFor("tracking", () -> profile.getSupportFragmentManager().findFragmentByTag(PanicTrackingFragment.TAG) != null);
        View tracking = profile.getSupportFragmentManager().findFragmentByTag(PanicTrackingFragment.TAG).requireView();
        GoogleMap map = mapOf(tracking.findViewById(ViewIds.mvPanicTracking));
        assertAt(-33.9180, 18.4181, marker(map, profile.getString(StringResources.label_guard_marker)));
        TextView distance = tracking.findViewById(ViewIds.tvDistance);
        waitFor("route", () -> distance.getText().toString().equals(
                profile.getString(StringResources.dynamic_label_panic_destination, "946 m")));
        assertEquals("ten steps of two points", 20, map.getPolylines().get(0).getPoints().size());
        // The camera must centre between the guard and the client and stay zoomed out below 17, so
        // that both markers fit in view.
        assertEquals("camera between guard and client", -33.92145, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(18.4211, map.getCameraPosition().target.longitude, 1e-4);
        assertTrue("both in view", map.getCameraPosition().zoom < 17);
        // The submit-report button starts the incident report screen from the profile activity.
        tracking.findViewById(ViewIds.btSubmitReport).performClick();
        assertEquals(IncidentReportActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingAnAlertNoLongerListedOffersNoChat() {
        signIn("1").saveCurrentPosition(-33.9180, 18.4181, "South Africa", "Bree Street");
        // clientProfile opens the profile for client "21" directly, without that client's alert
        // being chosen from the list first.
        PanicProfileActivity profile = clientProfile("21");
        profile.findViewById(ViewIds.ibtPanicTracking).performClick();
        waitFor("tracking", () -> profile.getSupportFragmentManager().findFragmentByTag(PanicTrackingFragment.TAG) != null);
        View tracking = profile.getSupportFragmentManager().findFragmentByTag(PanicTrackingFragment.TAG).requireView();
        // The wait ends only once more than 8000 ms of uptime have passed since tracking opened,
        // long enough for a refresh of the route; after the refresh the chat button must be
        // hidden.
        long opened = SystemClock.uptimeMillis();
        waitFor("a refresh of the route", () -> SystemClock.uptimeMillis() - opened > 8000);
        assertFalse(tracking.findViewById(ViewIds.ibtChatWithClient).isShown());
    }

    /**
     * Opens the account tab and then the list behind the given button. The pending and accepted
     * lists are the same fragment class under the same tag in the account fragment's child
     * manager, so only the button tells them apart.
     */
    private PendingRequestsFragment openList(HomeActivity home, int button) {
        ((com.yinglan.alphatabs.AlphaTabsIndicator) home.findViewById(ViewIds.atiHome)).getTabView(3).performClick();
        waitFor("account tab", () -> shownIn(home, ViewIds.flContainer) instanceof AccountFragment);
        Fragment account = shownIn(home, ViewIds.flContainer);
        account.requireView().findViewById(button).performClick();
        waitFor("requests list", () -> account.getChildFragmentManager().findFragmentByTag(PendingRequestsFragment.TAG) != null);
        return (PendingRequestsFragment) account.getChildFragmentManager().findFragmentByTag(PendingRequestsFragment.TAG);
    }

    @Test
    public void pendingListPagesAndItsOptionsAcceptARequest() {
        // Twelve panics alternate between clients "21" and "22" (an even i gives "21"), six for
        // each client, and all are raised before the home screen opens.
        for (int i = 0; i < 12; i++) {
            backend.raisePanic(i % 2 == 0 ? "21" : "22", "1", "Medical", -33.93, 18.43);
        }
        PendingRequestsFragment pending = openList(home(), ViewIds.btPendingPanicRequests);
        RecyclerView list = pending.requireView().findViewById(ViewIds.rvPendingRequests);
        // The list loads ten items first; scrolling to the tenth item (position 9) asks for the
        // next page, which brings the remaining two.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor("next page", () -> list.getAdapter().getItemCount() == 12);

        // Back at the top, idling lays out row 0 so that its click opens the options dialog.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(ViewIds.btAcceptPanicRequest).performClick();
        // Accepting from the options dialog dismisses the dialog and removes the item, leaving 11.
        assertTrue("options dialog dismissed", shadowOf(options).hasBeenDismissed());
        waitFor("accepted item removed", () -> list.getAdapter().getItemCount() == 11);
        // Leaving out panic "101", exactly one panic has status "3": the one just accepted.
        assertEquals(1, backend.table("panics").stream().filter(p -> !p.get("panic_id").equals("101") && "3".equals(p.get("status"))).count());
    }

    @Test
    public void acceptedListOpensTheProfileAndAnEmptyListSaysSo() {
        HomeActivity home = home();
        PendingRequestsFragment accepted = openList(home, ViewIds.btAcceptedPanicRequests);
        RecyclerView list = accepted.requireView().findViewById(ViewIds.rvPendingRequests);
        // The accepted list holds a single row here, and clicking it opens the client's profile
        // screen.
        waitFor("accepted panic", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals(PanicProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The accepted dialog is dismissed before the pending list opens, so the next lookup by
        // the shared tag finds the new fragment. No panic is raised in this test, so the pending
        // list shows its no-data label.
        accepted.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PendingRequestsFragment pending = openList(home, ViewIds.btPendingPanicRequests);
        waitFor("no data", () -> pending.requireView().findViewById(ViewIds.tvNoDataFound).isShown());
    }

    /**
     * Fills every EditText of the report form with "12". With skipOne the outcome field is left
     * empty, so exactly one field is blank.
     */
    private static void fillReport(Activity report, boolean skipOne) {
        // The content view's first child is the root of the activity's inflated layout.
        ViewGroup form = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(form, fields);
        for (EditText field : fields) {
            field.setText(field.getId() == ViewIds.outcomeInput && skipOne ? "" : "12");
        }
    }

    /**
     * Depth-first walk that adds each EditText and descends into every other ViewGroup; the
     * children of an EditText are not searched.
     */
    private static void collect(ViewGroup group, java.util.List<EditText> fields) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                fields.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, fields);
            }
        }
    }

    @Test
    public void incidentReportIsSubmittedOrEmailed() {
        signIn("1");
        // The report is opened directly for panic "101" instead of through the tracking screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncidentReportActivity.class).putExtra("panic_id", "101");
        IncidentReportActivity report = Robolectric.buildActivity(IncidentReportActivity.class, intent).setup().get();
        // With one field blank, submitting is refused with the required-fields toast and nothing
        // reaches the server.
        fillReport(report, true);
        report.findViewById(ViewIds.submitReportBtn).performClick();
        waitForToast(report.getString(StringResources.msg_report_all_field_required));
        assertTrue(backend.table("incident_reports").isEmpty());

        fillReport(report, false);
        // Emailing opens a chooser; the report text is the EXTRA_TEXT of the wrapped intent, and
        // its officer-number line ends with the filled value.
        report.findViewById(ViewIds.emailReportBtn).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("\nSAPS Officer Number : 12"));

        // A successful submit shows a dialog. Its positive button finishes the screen with
        // RESULT_OK and leaves a sticky ReportSubmittedEvent on the default bus.
        report.findViewById(ViewIds.submitReportBtn).performClick();
        waitFor("server message", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog done = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertNotNull(EventBus.getDefault().getStickyEvent(ReportSubmittedEvent.class));
        // The stored report carries the form values and the id of the signed-in guard.
        assertEquals("12", backend.table("incident_reports").get(0).get("saps_officer_number"));
        assertEquals("1", backend.table("incident_reports").get(0).get("guard_id"));
    }
}
