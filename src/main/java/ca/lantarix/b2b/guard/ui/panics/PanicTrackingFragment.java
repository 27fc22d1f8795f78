/*
 * Shows a full-screen dialog that tracks a panic alert on a map, with a guard marker, a user
 * marker, a red route between them, and the destination and distance in a bottom sheet. After
 * onStart, refreshRoute runs every 5 seconds on the scheduler. Each run looks up the latest alert,
 * fetches directions once per start and caches them in directionsResult, and posts the marker,
 * route and label updates to the UI thread. onStop stops the loop, cancels any pending directions
 * request and clears the cache. If the incident report opened from here returns OK, that result is
 * passed to the target fragment and the dialog closes.
 */
package ca.lantarix.b2b.guard.ui.panics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.StyleIds;
import ca.lantarix.b2b.guard.DimenIds;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DecodedPolyline;
import ca.lantarix.b2b.guard.network.api.google.directions.DirectionsClient;
import ca.lantarix.b2b.guard.network.api.panic.PanicAlertManager;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.location.LocationUpdateService;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PanicTrackingFragment extends BaseDialog {
    public static final String TAG = PanicTrackingFragment.class.getSimpleName();
    /**
     * Runs refreshRoute after a delay; refreshRoute makes a synchronous directions call and posts
     * all view changes through runOnUiThread. It is stopped in onStop and shut down in onDestroy.
     */
    private final ThreadSchedulers.ThreadScheduler scheduler = ThreadSchedulers.createThreadScheduler(TAG);
    /**
     * Cached route for the current start. Null means the next refresh requests new directions;
     * onStart and onStop both reset it, so each start fetches once and later runs reuse the
     * result.
     */
    private final AtomicReference<DecodedPolyline> directionsResult = new AtomicReference<>(null);
    /**
     * Has no map until the getMapAsync callback binds it, so every update call made before then
     * does nothing.
     */
    private final PanicTrackingFragment.MapOverlays mapOverlays = new PanicTrackingFragment.MapOverlays();
    private final DirectionsClient directionsRepository = new DirectionsClient();
    private ImageButton satelliteButton, directionsButton, chatButton;
    private ImageButton backButton;
    private Button submitButton;
    private BottomSheetBehavior<View> bottomSheet;
    private MapView mapView;
    private TextView addressText;
    private ImageView locationButton;
    private ContentLoadingProgressBar progressBar;
    private ImageView panicAvatar;
    private TextView userName, distanceText, destinationText;
    private PanicAlert panicRequest;
    private PanicAlertManager panicAlertManager;
    /**
     * Read from prefs in onViewCreated, before onStart, and passed on to each directions request.
     */
    private String key = "";

    public static Bundle buildArguments(@NonNull PanicAlert request) {
        final Bundle bundle = new Bundle();
        // Read back by loadPanicRequest under the same key.
        bundle.putParcelable("panic_request", request);
        return bundle;
    }

    private void loadPanicRequest() {
        this.panicRequest = getArgs().getParcelable("panic_request");
    }

    public static void showTrackingDialog(Fragment target, FragmentManager manager, Bundle arguments, int requestCode) {
        final PanicTrackingFragment fragment = new PanicTrackingFragment();
        fragment.setArguments(arguments);
        // The target and request code let onActivityResult pass an incident-report OK back to the
        // caller, for example code 2 from the profile screen.
        fragment.setTargetFragment(target, requestCode);
        showIfAbsent(fragment, manager, TAG);
    }

    private void openDirections() {
        // Both markers exist only after the map is bound, because bind creates them; before that,
        // a tap does nothing.
        if (getContext() == null || mapOverlays.guardMarker == null || mapOverlays.userMarker == null)
            return;
        AppHelper.openDirections(getContext(), mapOverlays.guardMarker.getPosition(), mapOverlays.userMarker.getPosition());
    }

    private void centerOnUser() {
        // With GPS off, this starts the location service and prompts the user to turn location on;
        // otherwise it zooms to level 18 around the guard marker's position.
        if (!AppHelper.isGpsEnabled(this.getContext())) {
            if (getContext() != null)
                LocationUpdateService.start(getContext());
            AppHelper.promptEnableLocation(this.getContext());
        } else {
            mapOverlays.zoomTo(18F);
        }
    }

    private void scheduleRouteRefresh() {
        // Each call queues a single run 5000 ms later; refreshRoute calls this again, which keeps
        // the loop going.
        scheduler.scheduleDelayed(() -> AppHelper.runSafely(TAG, this::refreshRoute), 5000L);
    }

    private void refreshRoute() {
        Log.d(TAG, "requestPolyPoints: called!");
        // While offline, no network call is made and the next run is simply queued; a null
        // panicRequest, set in onDestroy, ends the loop instead.
        if (isOffline()) {
            if (panicRequest == null) return;
            scheduleRouteRefresh(); // reschedule another update...
            return;
        }

        // no matter the result, set user's pane request
        PanicAlert request = PanicAlertManager.getAlertById(panicRequest.getPanicId());
        try {
            if (request != null) getActivity().runOnUiThread(() -> {
                        chatButton.setVisibility(View.VISIBLE);
                        chatButton.setOnClickListener(v -> {
                                    ChatFragment.showChat(getChildFragmentManager(), ChatFragment.createArguments(
                                            request.getClientId(),
                                            request.getMobile(),
                                            request.getFirstName(),
                                            request.getCoverPicture()));
                                }
                        );

                    }
            );
        } catch (Exception e) {
        }
        // Returns before scheduleRouteRefresh, so an alert that cannot be found stops the refresh
        // loop until the next onStart.
        if (request == null) {
            Log.d(TAG, "requestPolyPoints: PanicRequest is null!");
            return;
        }
        // Both positions are captured here for the UI lambda: the guard's from prefs and the
        // alert's own.
        final LatLng guardLatLng = getPrefs().getCurrentLatLng();
        final LatLng panicLatLng = request.toLatLng();
        DecodedPolyline result = null;

        // attempt to get the directions...
        boolean requestedNew = false;
        // Only the first run after a start calls the directions API. If that call returns null,
        // the cache stays null and the next run tries again.
        if (directionsResult.get() == null) {
            Log.d(TAG, "requestPolyPoints: requesting new directions...");
            result = directionsRepository.requestDirectionsSync(getPrefs().getCurrentLatLng(), request.toLatLng(), key);
            directionsResult.set(result);
            requestedNew = true;
        } else {
            Log.d(TAG, "requestPolyPoints: re-using old directions...");
            result = directionsResult.get();
        }
        // Ends the loop after onDestroy; otherwise the next run is queued before any UI work.
        if (panicRequest == null) return;
        scheduleRouteRefresh();
        if (getActivity() == null) return;

        // if no directions were obtained, set it on the UI
        if (result == null) {
            // When no directions are available, both labels keep showing the "getting info" text;
            // the block below then returns early.
            AppHelper.runSafely(TAG, () -> getActivity().runOnUiThread(() -> {
                destinationText.setText(StringResources.label_getting_info);
                distanceText.setText(StringResources.label_getting_info);
            }));
        }


        // Final copies for the lambda; this local shadows the directionsResult field.
        final DecodedPolyline directionsResult = result;
        final boolean requestedNewCopy = requestedNew;
        AppHelper.runSafely(TAG, () ->
                getActivity().runOnUiThread(() -> {
                    if (directionsResult == null) return;
                    mapOverlays.drawRoute(directionsResult.points, true);
                    // With at least two points, a new result puts the user marker on the route's
                    // last point and the guard marker on the prefs position, while a reused result
                    // puts them on the alert and guard positions; the camera then fits both. With
                    // fewer points, only the markers move.
                    if (ListUtils.hasAtLeast(directionsResult.points, 2)) {
                        if (requestedNewCopy) {
                            // first time getting routes from google, use the route's last point as the user's marker and the guard's position as the guard's marker
                            mapOverlays.updateUserMarker(directionsResult.points.get(directionsResult.points.size() - 1), true);
                            mapOverlays.updateGuardMarker(getPrefs().getCurrentLatLng(), true);
                        } else {
                            // adjust markers based on location updates from the backend
                            mapOverlays.updateUserMarker(panicLatLng, true);
                            mapOverlays.updateGuardMarker(guardLatLng, true);
                        }
                        mapOverlays.fitBounds(guardLatLng, panicLatLng);
                    } else {
                        mapOverlays.updateUserMarker(panicLatLng, true);
                        mapOverlays.updateGuardMarker(guardLatLng, true);
                    }
                    destinationText.setText(directionsResult.endAddress);
                    // A non-blank distance fills the formatted destination label; a blank one
                    // shows the "nearby" label instead.
                    if (StringUtils.isNotBlank(directionsResult.distance))
                        ViewUtils.setFormattedResourceText(distanceText, StringResources.dynamic_label_panic_destination, directionsResult.distance);
                    else
                        distanceText.setText(StringResources.label_destination_nearby);
                })
        );
        Log.d(TAG, "requestPolyPoints: end!");
    }

    private void setupMap() {
        onPrepare();
        // The sheet starts at a peek height from a dimension resource and expands on its own 2100
        // ms later.
        bottomSheet.setPeekHeight(getResources().getDimensionPixelSize(DimenIds.panic_alert_image_size_big_with_offset));
        if (mapView != null) {
            mapView.postDelayed(() -> bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED), 2100);
            // When the map is ready, its toolbar and my-location button are turned off. Binding
            // then clears the map and creates hidden placeholders, and the guard marker is shown
            // and zoomed to level 18 only if the stored position is valid.
            mapView.getMapAsync(googleMap -> {
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mapOverlays.bind(getString(StringResources.label_user_marker), getString(StringResources.label_guard_marker), googleMap);
                // initially center on guard's pos
                LatLng guardPos = getPrefs().getCurrentLatLng();
                if (AppHelper.isValidLatLng(guardPos)) {
                    mapOverlays.updateGuardMarker(guardPos, true);
                    mapOverlays.zoomTo(18F);
                }
                addressText.setText(getPrefs().getCurrentAddress());
            });
        }

        // Set user's details
        // note : place profile image on the BottomSheet
        final RequestOptions options = new RequestOptions()
                .placeholder(DrawableIds.ic_user_avatar_placeholder)
                .error(DrawableIds.ic_user_avatar_placeholder)
                .centerCrop();

        // Relies on loadPanicRequest having run just before, in onActivityCreated.
        ImageLoader.loadUrlImageWithOptions(panicAvatar, panicRequest.getCoverPicture(), options);
        userName.setText(panicRequest.getFirstName());
        destinationText.setText(StringResources.label_getting_info);
        distanceText.setText(StringResources.label_getting_info);
        this.locationButton.setOnClickListener(v -> centerOnUser());
        // Request code 1 brings the report's result back to onActivityResult in this dialog.
        submitButton.setOnClickListener(v -> IncidentReportActivity.start(this, v.getContext(), panicRequest.getPanicId(), 1));
        backButton.setOnClickListener(v -> onBackRequested());
        satelliteButton.setOnClickListener(v -> toggleSatellite());
        directionsButton.setOnClickListener(v -> openDirections());
        // These do nothing if the route or marker has not been created yet.
        mapOverlays.setUserMarkerVisible(true);
        mapOverlays.setRouteVisible(true);
    }

    private void toggleSatellite() {
        if (getContext() == null || mapOverlays.map == null) return;
        // Switches between normal and hybrid map types and saves the choice in prefs.
        if (getPrefs().isSatelliteMode()) {
            mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            getPrefs().setSatelliteMode(false);
        } else {
            mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            getPrefs().setSatelliteMode(true);
        }
    }

    @Override
    protected int getAnimationRes() {
        return 0;
    }

    @Override
    protected int getStyleRes() {
        return StyleIds.AppTheme_NoActionBar;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_panic_tracking;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    @Override
    protected void onBackRequested() {
        // Hides the dialog's keyboard before dismissing.
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mapView != null) {
            // MapView needs its lifecycle forwarded, starting with onCreate; the callbacks below
            // forward the rest.
            mapView.onCreate(savedInstanceState);
        }

        // init the presenter and view details
        panicAlertManager = new PanicAlertManager(getUserId());
        loadPanicRequest();
        setupMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the incident report. On OK, the result goes to the target fragment with that
        // fragment's own request code, and the dialog closes.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                onBackRequested();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        panicAlertManager.stop();
        // Clearing this makes any refresh still pending end its loop instead of rescheduling.
        panicRequest = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
        scheduler.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reset direction info
        directionsResult.set(null);
        if (mapView != null) {
            mapView.onStart();
        }
        scheduleRouteRefresh();
        panicAlertManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        panicAlertManager.stop();
        // Stops queued refreshes and cancels an in-flight directions request, so no stale route
        // arrives after the dialog is stopped.
        scheduler.stop();
        if (mapView != null) {
            mapView.onStop();
        }
        directionsRepository.cancelRequest();
        directionsResult.set(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key is read here, before onStart queues the first refresh.
        key = getPrefs().getKey();
        mapView = view.findViewById(ViewIds.mvPanicTracking);
        addressText = view.findViewById(ViewIds.tvAddress);
        locationButton = view.findViewById(ViewIds.ivLocationBtn);
        progressBar = view.findViewById(ViewIds.progressBar);
        panicAvatar = view.findViewById(ViewIds.ivPanic);
        userName = view.findViewById(ViewIds.tvUserName);
        distanceText = view.findViewById(ViewIds.tvDistance);
        destinationText = view.findViewById(ViewIds.tvDestination);
        backButton = view.findViewById(ViewIds.ibtBack);
        submitButton = view.findViewById(ViewIds.btSubmitReport);
        bottomSheet = BottomSheetBehavior.from(view.findViewById(ViewIds.clUserDetails));
        satelliteButton = view.findViewById(ViewIds.ibtToggleSatelliteView);
        directionsButton = view.findViewById(ViewIds.ibtDirections);
        chatButton = view.findViewById(ViewIds.ibtChatWithClient);
        // Stays hidden until refreshRoute finds the alert.
        chatButton.setVisibility(View.GONE);

        // hide submit report button
        view.findViewById(ViewIds.ibtSubmitReport).setVisibility(View.GONE);
    }

    //--- Helper Private Classes ---------------------------------------------------------------------
    private static class MapOverlays {
        //--- View bindings
        private GoogleMap map;
        /**
         * The titles are applied only when a marker is first created; later position updates keep
         * them.
         */
        private String userTitle, guardTitle;
        private Marker userMarker, guardMarker;
        private Polyline route;

        private MapOverlays() {
            this.userTitle = "";
            this.guardTitle = "";
        }

        /**
         * Clears the map, then creates both markers hidden at (0, 0) and an empty hidden route, so
         * later updates only move or re-point them.
         */
        private void bind(String initialUserTitle, String initialGuardTitle, GoogleMap googleMap) {
            this.userTitle = initialUserTitle;
            this.guardTitle = initialGuardTitle;
            this.map = googleMap;

            // initialize default view
            map.clear();
            updateUserMarker(new LatLng(0D, 0D), false);
            updateGuardMarker(new LatLng(0D, 0D), false);
            drawRoute(Collections.emptyList(), false);
        }

        private void setRouteVisible(boolean visible) {
            if (route != null) {
                route.setVisible(visible);
            }
        }

        private void setUserMarkerVisible(boolean visible) {
            if (userMarker != null) {
                userMarker.setVisible(visible);
            }
        }

        private void updateGuardMarker(LatLng pos, boolean visible) {
            if (map == null) return;
            // The marker is created on the first call and only moved afterwards; visibility is
            // applied in both cases.
            if (guardMarker == null) {
                final MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_guard_marker));
                options.title(guardTitle);
                options.position(pos);
                options.visible(visible);
                guardMarker = map.addMarker(options);
            } else {
                guardMarker.setPosition(pos);
            }
            guardMarker.setVisible(visible);
        }

        private void drawRoute(List<LatLng> directions, boolean visible) {
            if (map == null) return;
            // The line is red, 12 px wide and not geodesic; later calls replace its whole point
            // list.
            if (this.route == null) {
                final PolylineOptions options = new PolylineOptions();
                options.geodesic(false);
                options.color(Color.RED);
                options.width(12F);
                options.addAll(directions);
                options.visible(visible);
                this.route = map.addPolyline(options);
            } else {
                route.setPoints(directions);
            }
            route.setVisible(visible);
        }

        private void updateUserMarker(LatLng pos, boolean visible) {
            if (map == null) return;
            // Works the same way as updateGuardMarker, using the user icon and title.
            if (userMarker == null) {
                final MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_user_marker));
                options.title(userTitle);
                options.position(pos);
                options.visible(visible);
                userMarker = map.addMarker(options);
            } else {
                userMarker.setPosition(pos);
            }
            userMarker.setVisible(visible);
        }

        public void fitBounds(LatLng source, LatLng destination) {
            if (map == null) return;
            LatLngBounds bounds = LatLngBounds.builder().include(source).include(destination).build();
            // Moves the camera at once, without animation, to show both points with 100 px
            // padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }

        private void zoomTo(Float level) {
            if (map != null && guardMarker != null) {
                // Centers on the guard marker; a null level keeps the current zoom.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(guardMarker.getPosition(), level != null ? level : map.getCameraPosition().zoom));
            }
        }
    }
}
