/*
 * Robolectric tests of the routes tab and the checkpoint report. The tab tests open HomeActivity
 * for guard "1" and switch to tab 2. They then read the route map, the route picker and the
 * checkpoint timeline inside the routes fragment's child manager. The report tests build
 * SubmitCheckpointInfoActivity straight from a checkpoint row, feed it GPS fixes resolved through
 * DeviceGeocoder, and check what the stub backend receives. Before each test the default time zone
 * is moved so that the local clock reads midday, permissions are granted and GPS is on; the zone
 * is restored afterwards.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;
import ca.lantarix.b2b.guard.checkpoints.list.CheckpointsFragment;
import ca.lantarix.b2b.guard.features.checkpoints.routes.RouteListFragment;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.home.RoutesFragment;
import ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation.SubmitCheckpointInfoActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.time.ZoneOffset;

public class RoutesTest extends AppTestSupport {
    /**
     * The shadowed location service, used by device() and by the tests that turn GPS off or feed
     * fixes.
     */
    private LocationManager locations;
    /**
     * The default zone from before the test, put back by restoreZone.
     */
    private TimeZone zone;

    /** Checkpoint times are times of today: the tests run at midday, whenever they run. */
    @Before
    public void midday() {
        zone = TimeZone.getDefault();
        // Seconds since midnight UTC, with the date dropped.
        long utcSeconds = (System.currentTimeMillis() / 1000) % 86400;
        // The offset that brings UTC to 12:00, folded into -12 h to +12 h and cut to whole
        // minutes. At 09:00 UTC (32400 s), 43200 - 32400 = 10800 stays 10800 after folding, giving
        // +180 minutes. At 20:00 UTC, 43200 - 72000 = -28800; Java's % keeps the sign, so the
        // added 86400 makes the value positive before the fold, giving -480 minutes.
        long offsetMinutes = (((12 * 3600 - utcSeconds) % 86400 + 86400 + 43200) % 86400 - 43200) / 60;
        // Truncating to whole minutes leaves local time within a minute of 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offsetMinutes * 60)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void device() {
        // Location, storage, camera and microphone permissions are granted up front;
        // reportIsRefusedEarlyWithoutPositionFarOrWithoutIncidentType later denies the microphone
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS starts enabled; reportStartsInOrderWithGpsOnAndMarksTheRowDone turns it off to reach
        // the location-settings request.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Waits until the picker label reads "Selected route : All", the state that every tab test
     * starts from.
     */
    private HomeActivity routesTab() {
        HomeActivity home = openHome("1", new Bundle());
        ((AlphaTabsIndicator) home.findViewById(ViewIds.atiHome)).getTabView(2).performClick();
        waitFor("routes tab", () -> shownIn(home, ViewIds.flContainer) instanceof RoutesFragment);
        waitFor("first route chosen", () -> ((TextView) home.findViewById(ViewIds.btExpandCollapseRoutes)).getText().toString()
                .equals("Selected route : All"));
        return home;
    }

    /**
     * Waits for the routes fragment's inner container to hold a CheckpointsFragment whose list has
     * exactly rows children, then returns that list. The inner container reuses the flContainer id
     * but is looked up in the child manager.
     */
    private static RecyclerView timeline(HomeActivity home, int rows) {
        Fragment routes = shownIn(home, ViewIds.flContainer);
        waitFor(rows + " checkpoints", () -> {
            Fragment list = routes.getChildFragmentManager().findFragmentById(ViewIds.flContainer);
            return list instanceof CheckpointsFragment && list.getView() != null
                    && ((RecyclerView) list.requireView().findViewById(ViewIds.rvCheckpoints)).getChildCount() == rows;
        });
        return routes.getChildFragmentManager().findFragmentById(ViewIds.flContainer).requireView().findViewById(ViewIds.rvCheckpoints);
    }

    /**
     * Opens the route picker, which must hold at least three buttons with "All" first, and clicks
     * every button whose text equals name; an unknown name clicks nothing.
     */
    private static void chooseRoute(HomeActivity home, String name) {
        home.findViewById(ViewIds.btExpandCollapseRoutes).performClick();
        LinearLayout routes = home.findViewById(ViewIds.llRoutes);
        waitFor("route buttons", () -> routes.isShown() && routes.getChildCount() >= 3);
        assertEquals("All", ((Button) routes.getChildAt(0)).getText().toString());
        for (int i = 0; i < routes.getChildCount(); i++) {
            if (name.contentEquals(((Button) routes.getChildAt(i)).getText())) {
                routes.getChildAt(i).performClick();
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list view: the toggle turned from the map. */
    private static RecyclerView listView(HomeActivity home, int rows) {
        home.findViewById(ViewIds.tbMapToListToggle).performClick();
        return timeline(home, rows);
    }

    /**
     * The fragment in the routes tab's inner container, either the route map or the checkpoint
     * list.
     */
    private static Fragment routeView(HomeActivity home) {
        return shownIn(home, ViewIds.flContainer).getChildFragmentManager().findFragmentById(ViewIds.flContainer);
    }

    @Test
    public void routesTabShowsTheRouteMapAndSwitchesToTheList() {
        HomeActivity home = routesTab();
        TextView selected = home.findViewById(ViewIds.btExpandCollapseRoutes);
        // The map view is added to flMapContainer at run time, so the wait also needs exactly one
        // child there before mapOf can read it.
        waitFor("route map", () -> routeView(home) instanceof RouteListFragment && routeView(home).getView() != null
                && ((ViewGroup) home.findViewById(ViewIds.flMapContainer)).getChildCount() == 1);
        GoogleMap map = mapOf((MapView) ((ViewGroup) home.findViewById(ViewIds.flMapContainer)).getChildAt(0));
        // With "All" chosen the map shows three markers, one for each checkpoint across all
        // routes.
        waitFor("a marker per checkpoint", () -> map.getMarkers().size() == 3);
        assertEquals("Map", ((TextView) home.findViewById(ViewIds.tbMapToListToggle)).getText().toString());

        chooseRoute(home, "Harbour patrol");
        assertEquals("Selected route : Harbour patrol", selected.getText().toString());
        assertFalse(home.findViewById(ViewIds.llRoutes).isShown());
        // The chosen route has two checkpoints, and the camera moves to centre on them.
        waitFor("the route's markers", () -> map.getMarkers().size() == 2);
        assertEquals(-33.9051, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(18.42115, map.getCameraPosition().target.longitude, 1e-4);
        // Clicking the clock-tower marker fills the details panel with that checkpoint's name,
        // site, address and time.
        map.click(map.getMarkers().stream().filter(m -> m.getTitle().equals("Clock tower")).findFirst().get());
        View details = home.findViewById(ViewIds.flMarkerDetails);
        assertTrue(details.isShown());
        assertEquals("Clock tower", text(details, ViewIds.tvCheckpointName));
        assertEquals("V&A Harbour", text(details, ViewIds.tvSiteName));
        assertEquals("Clock Tower Square, Cape Town", text(details, ViewIds.tvAddress));
        assertEquals("09:00 AM", text(details, ViewIds.tvTime));

        // The toggle switches to the list of the same route, with two rows. Back from the list
        // returns to the map inside the same tab with the toggle unchecked, and a second back
        // leaves the tab.
        home.findViewById(ViewIds.tbMapToListToggle).performClick();
        timeline(home, 2);
        home.onBackPressed();
        assertTrue("back from the list stays on the tab", shownIn(home, ViewIds.flContainer) instanceof RoutesFragment);
        waitFor("map again", () -> routeView(home) instanceof RouteListFragment);
        assertFalse(((android.widget.ToggleButton) home.findViewById(ViewIds.tbMapToListToggle)).isChecked());
        home.onBackPressed();
        waitFor("back from the map to the dashboard", () -> !(shownIn(home, ViewIds.flContainer) instanceof RoutesFragment));
    }

    @Test
    public void timelineShowsCheckpointsDoneAndNavigates() {
        // Checkpoint 11 is flagged as having an incident, so the first row shows the checked
        // thumb. The added route has no checkpoints and is used to reach the empty view.
        backend.find("checkpoints", "cp_id", "11").put("incident_created", "1");
        backend.table("routes").add(ca.lantarix.b2b.guard.stub.BackendServer.map("route_id", "9", "route_name", "Empty", "guard_id", "1"));
        HomeActivity home = routesTab();
        RecyclerView rows = listView(home, 3);
        View first = rows.getChildAt(0);
        assertEquals("08:00 AM", text(first, ViewIds.tvTime));
        assertEquals("Harbour gate", text(first, ViewIds.tvCheckpointName));
        assertEquals("V&A Harbour", text(first, ViewIds.tvSiteName));
        assertEquals("Dock Road, Cape Town", text(first, ViewIds.tvAddress));
        assertEquals(R.drawable.timeline_thumb_checked, shadowOf(first.findViewById(ViewIds.timelineThumb).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.timeline_thumb, shadowOf(rows.getChildAt(1).findViewById(ViewIds.timelineThumb).getBackground()).getCreatedFromResId());
        // The navigate button starts a maps intent whose daddr is the checkpoint's own
        // coordinates.
        first.findViewById(ViewIds.ibtNavigate).performClick();
        assertEquals("-33.9036,18.4207", shadowOf(home).getNextStartedActivity().getData().getQueryParameter("daddr"));

        chooseRoute(home, "Empty");
        Fragment routes = shownIn(home, ViewIds.flContainer);
        // The empty route brings up the no-data label in the routes fragment's own view.
        waitFor("no checkpoints", () -> routes.requireView().findViewById(ViewIds.tvNoDataFound).isShown());
    }

    @Test
    public void reportStartsInOrderWithGpsOnAndMarksTheRowDone() {
        HomeActivity home = routesTab();
        // GPS is turned off after the tab has opened, so the first row click asks for the location
        // settings through an IntentSender.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RecyclerView rows = listView(home, 3);
        rows.getChildAt(0).performClick();
        waitFor("location settings", () -> shadowOf(home).getLastIntentSenderRequest() != null);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS back on, the second row is refused until the first checkpoint is done.
        rows.getChildAt(1).performClick();
        waitForToast(home.getString(StringResources.please_complete_previous_checkpoints));

        rows.getChildAt(0).performClick();
        // Only a started intent that has a component counts, so a request without a component
        // cannot end the wait.
        waitFor("report screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null
                && shadowOf(home).peekNextStartedActivityForResult().intent.getComponent() != null);
        ShadowActivity.IntentForResult report = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SubmitCheckpointInfoActivity.class.getName(), report.intent.getComponent().getClassName());
        // The report receives checkpoint 11 and all three incident types.
        assertEquals(11, ((Checkpoint) report.intent.getParcelableExtra("checkpoint_obj")).cpId);
        assertEquals(3, report.intent.getParcelableArrayListExtra("incident_types_list_obj").size());
        // Feeding RESULT_OK back marks the first row done without the report screen ever running.
        shadowOf(home).receiveResult(report.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.timeline_thumb_checked,
                shadowOf(rows.getChildAt(0).findViewById(ViewIds.timelineThumb).getBackground()).getCreatedFromResId());
    }

    /** The guard leaves the app and comes back, before what the screen asked for has arrived. */
    private void leaveAndReturn() {
        // No looper idle runs between stop and restart, so work posted before leaving is still
        // pending when the activity resumes.
        homeController.pause().stop();
        homeController.restart().resume();
    }

    @Test
    public void loadsCutShortByLeavingTheAppRunAgainOnReturn() {
        HomeActivity home = openHome("1", new Bundle());
        ((AlphaTabsIndicator) home.findViewById(ViewIds.atiHome)).getTabView(2).performClick();
        // The pending transaction is run so the routes fragment is attached and starts loading
        // before the activity stops.
        home.getSupportFragmentManager().executePendingTransactions();
        leaveAndReturn();
        waitFor("routes again", () -> ((TextView) home.findViewById(ViewIds.btExpandCollapseRoutes)).getText().toString()
                .equals("Selected route : All"));

        home.findViewById(ViewIds.tbMapToListToggle).performClick();
        // The same is done for the list fragment in the routes fragment's child manager, so its
        // load is also cut short by leaving.
        shownIn(home, ViewIds.flContainer).getChildFragmentManager().executePendingTransactions();
        leaveAndReturn();
        RecyclerView rows = timeline(home, 3);

        rows.getChildAt(0).performClick();
        // A row click shows a wait dialog, and stopping the activity must dismiss it.
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        homeController.pause().stop();
        assertFalse("no wait dialog left behind", wait.isShowing());
    }

    // ------------------------------------------------------------ the report

    private SubmitCheckpointInfoActivity openReport(String cpId, long minutesFromNow) {
        // Builds the report screen for one checkpoint without going through the routes tab. The
        // checkpoint's rs_time is set to now plus the given minutes in "hh:mm a" form: with the
        // midday clock, 0 gives about "12:00 PM" and 60 about "01:00 PM", so the time never
        // crosses midnight.
        signIn("1");
        Map<String, String> row = backend.find("checkpoints", "cp_id", cpId);
        row.put("rs_time", new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(System.currentTimeMillis() + minutesFromNow * 60_000)));
        Gson gson = new Gson();
        // A Gson round trip turns the backend's string maps into the Checkpoint and IncidentType
        // objects that the intent carries.
        Checkpoint checkpoint = gson.fromJson(gson.toJson(row), Checkpoint.class);
        List<IncidentType> types = gson.fromJson(gson.toJson(backend.table("incident_types")), new TypeToken<List<IncidentType>>() {
        }.getType());
        Intent intent = SubmitCheckpointInfoActivity.newIntent(RuntimeEnvironment.getApplication(), checkpoint, types);
        SubmitCheckpointInfoActivity report = Robolectric.buildActivity(SubmitCheckpointInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    /** The guard stands there: a GPS fix, looked up as the address (the report takes one fix a second). */
    private void standAt(SubmitCheckpointInfoActivity report, double latitude, double longitude) throws InterruptedException {
        // Sleeps more than a second of real time so that the new fix is not skipped for coming too
        // soon after the previous one.
        Thread.sleep(1100);
        // Only one address is known, so any lookup the report makes resolves to this line at this
        // point.
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.knows("Dock Road, Cape Town", latitude, longitude);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        TextView address = report.findViewById(ViewIds.etLocation);
        // Both labels are emptied so the wait sees the results of this fix and not those of an
        // earlier call.
        address.setText("");
        TextView status = report.findViewById(ViewIds.tvStatus);
        status.setText("");
        waitFor("position", () -> {
            // Each poll stamps the fix with the current wall and elapsed times so it reads as
            // fresh, and sends it again until both labels are filled.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            return address.getText().length() > 0 && status.getText().length() > 0;
        });
    }

    /**
     * Clicks every incident-type checkbox whose label equals name.
     */
    private static void chooseIncidentType(SubmitCheckpointInfoActivity report, String name) {
        ViewGroup types = report.findViewById(ViewIds.llIncidentTypes);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (name.contentEquals(((CheckBox) types.getChildAt(i)).getText())) {
                types.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void reportIsSubmittedWithPhotoSignatureAndRemark() throws Exception {
        SubmitCheckpointInfoActivity report = openReport("11", 0);
        assertEquals("Harbour gate", ((TextView) report.findViewById(ViewIds.tvCheckpointName)).getText().toString());
        // Standing exactly on checkpoint 11 gives a status that ends in "0.00 m away".
        standAt(report, -33.9036, 18.4207);
        String status = ((TextView) report.findViewById(ViewIds.tvStatus)).getText().toString();
        assertTrue(status, status.startsWith("You are") && status.endsWith("0.00 m away from the checkpoint"));
        assertEquals("Dock Road, Cape Town", ((TextView) report.findViewById(ViewIds.etLocation)).getText().toString());

        chooseIncidentType(report, "Suspicious activity");
        ((EditText) report.findViewById(ViewIds.etNotes)).setText("Gate left open");
        // ChatTest.attachFromGallery answers the picker that the upload button opens, and one
        // photo view is added.
        report.findViewById(ViewIds.ibtUpload).performClick();
        ChatTest.attachFromGallery(report);
        LinearLayout photos = report.findViewById(ViewIds.llImages);
        waitFor("photo attached", () -> photos.getChildCount() == 1);
        // Recording starts and stops with the same toggle; after it stops, the label changes and
        // the play button appears.
        report.findViewById(ViewIds.tbAudio).performClick();
        report.findViewById(ViewIds.tbRecord).performClick();
        TextView audio = report.findViewById(ViewIds.tvRecordingLabel);
        waitFor("recording", () -> audio.getText().toString().equals(report.getString(R.string.label_recording_clip)));
        report.findViewById(ViewIds.tbRecord).performClick();
        assertEquals(report.getString(R.string.label_clip_recorded), audio.getText().toString());
        assertTrue(report.findViewById(ViewIds.tbPlayRecording).isShown());

        report.findViewById(ViewIds.tbVideo).performClick();
        report.findViewById(ViewIds.btRecordVideo).performClick();
        waitFor("camera", () -> shadowOf(report).peekNextStartedActivityForResult() != null);
        // The recording config in the camera intent names the file the clip is written to, and the
        // clip's duration is set for that file below.
        ShadowActivity.IntentForResult recording = shadowOf(report).getNextStartedActivityForResult();
        java.io.File clip = ((ca.lantarix.b2b.guard.ui.common.videorecording.RecordingConfig)
                recording.intent.getParcelableExtra("configuration")).outputFile;
        // A back camera 0 and a camcorder profile for it are registered so that the recording
        // activity can open a camera.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, 0, org.robolectric.shadows.ShadowCamcorderProfile.createProfile(
                4, 0, 2, 2, 500_000, 15, 320, 240, 3, 96_000, 44_100, 1));
        ca.lantarix.b2b.guard.ui.common.videorecording.VideoRecordingActivity camera = Robolectric.buildActivity(
                ca.lantarix.b2b.guard.ui.common.videorecording.VideoRecordingActivity.class, recording.intent).setup().get();
        android.view.SurfaceView preview = camera.findViewById(ViewIds.surfaceView);
        // Robolectric creates no real surface, so each holder callback is told that the surface
        // exists, which lets the recording start.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        waitFor("recording video", () -> camera.findViewById(ViewIds.fabStopRecording).isShown());
        camera.findViewById(ViewIds.fabStopRecording).performClick();
        assertTrue(camera.isFinishing());
        // A duration of 4000 ms is registered for the clip file, which the report shows as "4
        // sec".
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(
                report, android.net.Uri.fromFile(clip)), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The camera activity's own result code is passed back to the report as its activity
        // result.
        shadowOf(report).receiveResult(recording.intent, shadowOf(camera).getResultCode(), null);
        assertEquals("4 sec", ((TextView) report.findViewById(ViewIds.tvRecordingVideoTime)).getText().toString());

        report.findViewById(ViewIds.flSignatureBtn).performClick();
        View signature = report.findViewById(ViewIds.signatureView);
        long now = SystemClock.uptimeMillis();
        // One down-move-up stroke from (10,10) to (60,40) leaves a drawn line in the signature
        // view.
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 40, 0));

        report.findViewById(ViewIds.btSubmit).performClick();
        waitFor("report sent", report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The stored report holds the note, incident type "2" for the chosen type, and file parts
        // for the photos, signature, audio and video; checkpoint 11 is then flagged with an
        // incident.
        Map<String, String> sent = backend.table("checkpoint_reports").get(0);
        assertEquals("Gate left open", sent.get("note"));
        assertEquals("2", sent.get("incident_type"));
        assertTrue(sent.keySet().containsAll(java.util.Arrays.asList("file:photo[]", "file:signature", "file:audio", "file:video")));
        assertEquals("1", backend.find("checkpoints", "cp_id", "11").get("incident_created"));
    }

    @Test
    public void reportIsRefusedEarlyWithoutPositionFarOrWithoutIncidentType() throws Exception {
        // A report for a checkpoint due in an hour: without a fix, submitting asks for location,
        // and with a fix it is refused as too early.
        SubmitCheckpointInfoActivity early = openReport("11", 60);
        early.findViewById(ViewIds.btSubmit).performClick();
        waitForToast(early.getString(StringResources.msg_location_no_available));
        standAt(early, -33.9036, 18.4207);
        early.findViewById(ViewIds.btSubmit).performClick();
        waitFor("too early", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("You cannot submit this report before"));

        SubmitCheckpointInfoActivity report = openReport("11", 0);
        // 0.0002 degrees south of the checkpoint is about 22 m (0.0002 × about 111 km per degree),
        // above the 10 m limit, so the toast must read "2x.xx m".
        standAt(report, -33.9038, 18.4207);
        report.findViewById(ViewIds.btSubmit).performClick();
        waitFor("too far", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .matches("You are 2\\d\\.\\d\\d m from the checkpoint\\. Move within 10 m to submit\\."));
        // Back on the checkpoint, the only refusal left is the missing incident type, and no
        // report has reached the backend.
        standAt(report, -33.9036, 18.4207);
        report.findViewById(ViewIds.btSubmit).performClick();
        waitForToast(report.getString(StringResources.msg_please_select_incident_type));
        assertTrue(backend.table("checkpoint_reports").isEmpty());

        // asked for the microphone, the answer is cut short: nothing is recorded
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        report.findViewById(ViewIds.tbAudio).performClick();
        report.findViewById(ViewIds.tbRecord).performClick();
        // The answer reuses the request code of the last permission request, so the report takes
        // it as the microphone answer.
        report.onRequestPermissionsResult(shadowOf(report).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        waitForToast(report.getString(StringResources.msg_permission_denied));
        assertEquals(report.getString(R.string.label_record_clip), ((TextView) report.findViewById(ViewIds.tvRecordingLabel)).getText().toString());
    }

    @Test
    public void anRsIdArgumentOpensThatCheckpointsReportOnce() {
        // Target "2" with an rs_id opens the routes tab and then that checkpoint's report.
        Bundle extras = new Bundle();
        extras.putString("target", "2");
        extras.putString("rs_id", "52");
        HomeActivity home = openHome("1", extras);
        // A lambda cannot assign a local variable, so the matching intent is kept in a one-element
        // array. Each poll takes the next started activity and discards the others.
        Intent[] opened = new Intent[1];
        waitFor("report screen", () -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null
                && opened[0].getComponent().getClassName().equals(SubmitCheckpointInfoActivity.class.getName()));
        assertEquals(12, ((Checkpoint) opened[0].getParcelableExtra("checkpoint_obj")).cpId);
        // rs_id is removed from the tab fragment's arguments after use, so the report is not
        // opened a second time from it.
        assertFalse(shownIn(home, ViewIds.flContainer).requireArguments().containsKey("rs_id"));
    }
}
