/*
 * Runs the guard's home screen: a map of the guard's position and address, an availability switch,
 * an SOS button, and a bottom sheet for panic alerts. A pending alert shows accept and reject
 * buttons and loops an alarm. An accepted one is tracked with a red route that a background
 * scheduler refreshes every 5000. EventBus events drive the panel, and the shared fields
 * currentPanicId, isPanicPending and currentRoute decide whether that polling continues. Views are
 * bound in onViewCreated and wired in onActivityCreated. The alarm and EventBus registration live
 * only between onResume and onPause, and route polling between onStart and onStop.
 */
package ca.lantarix.b2b.guard.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.RawIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.flags.PanicResolvedEvent;
import ca.lantarix.b2b.guard.flags.PendingPanicCountEvent;
import ca.lantarix.b2b.guard.network.api.google.directions.DirectionsClient;
import ca.lantarix.b2b.guard.network.api.panic.PanicAlertManager;
import ca.lantarix.b2b.guard.network.api.panic.PanicRepository;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.model.PanicAlertClickEvent;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DecodedPolyline;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.location.LocationUpdateService;
import ca.lantarix.b2b.guard.ui.panics.ChatFragment;
import ca.lantarix.b2b.guard.ui.panics.IncidentReportActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileFragment;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;
import ca.lantarix.b2b.guard.ui.ValueRunnable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Parking spot for overlays that are hidden when the bottom sheet closes; they are moved here
     * as well as made invisible.
     */
    private static final LatLng ORIGIN = new LatLng(0, 0);
    /**
     * Empty point list used to blank the route line without removing the Polyline object.
     */
    private static final List<LatLng> EMPTY_PATH = Collections.emptyList();

    private final PanicRepository panicApi = new PanicRepository();
    /**
     * Cached directions result for the tracked panic. Null means the next updatePanicRoute run
     * fetches a new one. It is written from both the scheduler thread and the UI thread, hence the
     * atomic holder. onStart, onStop, showPendingPanicPanel and showPanicAlert reset it.
     */
    private final AtomicReference<DecodedPolyline> currentRoute = new AtomicReference<>(null);
    private final MapOverlays mapOverlays = new MapOverlays();
    /**
     * Background runner for updatePanicRoute. It is stopped in onStop and shut down in onDestroy.
     */
    private final ThreadSchedulers.ThreadScheduler scheduler = ThreadSchedulers.createThreadScheduler(TAG);
    private final DirectionsClient routeFetcher = new DirectionsClient();
    /**
     * Posted to the notifications button's message queue. The boolean value picks between
     * refreshing the host's alert list (true) and showing it (false). It does nothing when no
     * HomeHost is attached.
     */
    private final ValueRunnable<Boolean> panicAlertsTask = new ValueRunnable<Boolean>(false) {
        @Override
        public void run() {
            if (listener != null) {
                Boolean refreshOnly =  getValue();
                if (refreshOnly) {
                    listener.refreshPanicAlerts();
                } else {
                    listener.showPanicAlerts();
                }
            }
        }
    };
    private BottomSheetBehavior bottomSheet;
    private ImageButton logoutButton;
    private TextView unreadCountText;
    private ImageButton panicNotificationsButton;
    private TextView pendingPanicCountText;
    private SwitchCompat guardAvailabilitySwitch;
    private LinearLayout guardAvailabilityButton;
    private MapView mapView;
    private TextView addressText;
    private ImageView locationButton;
    private ContentLoadingProgressBar progressBar;
    private MediaPlayer alarmPlayer;
    private ImageView panicImage;
    private TextView userNameText;
    private TextView panicTypeText;
    private Button acceptButton;
    private Button rejectButton;
    private TextView distanceText;
    private TextView destinationText;
    private ConstraintLayout userDetailsLayout;
    private ImageButton satelliteToggleButton;
    private ImageButton directionsButton;
    private ImageButton sosButton;
    private ImageButton chatButton;
    private ImageButton submitReportButton;

    private HomeHost listener;
    /**
     * True while the sheet shows the accept/reject layout. It keeps a new pending event from
     * restarting the alarm, and it stops the route-polling loop from rescheduling itself.
     */
    private boolean isPanicPending = false;
    private Disposable addressDisposable;
    /**
     * Id of the accepted panic being tracked; null when nothing is tracked. While it is set,
     * location events leave the camera alone and updatePanicRoute keeps polling.
     */
    private String currentPanicId;
    /**
     * Replaced on each panel switch by a ConstraintSet cloned from the target layout and applied
     * to the sheet's content.
     */
    private ConstraintSet panelConstraints;

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_home;
    }

    @Override
    protected void onPrepare() {
        // Called after each successful request to hide the spinner that showProgress showed.
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    protected void showProgress() {
        AppHelper.runSafely(TAG, progressBar::show);
    }

    /**
     * Asks the server to change availability. The switch and the stored preference are updated
     * only in onSuccess, so the switch reflects the server-confirmed state. When offline it only
     * shows the internet error and sends nothing.
     */
    private void setGuardAvailability(final boolean available) {
        if (isOffline()) {
            showInternetError();
            return;
        }
        showProgress();
        showMessage(StringResources.msg_changing_guard_availablity);
        // onResult goes through the shared handleResult, so failures are reported the same way as
        // other base-fragment requests.
        panicApi.updateAvailability(getUserId(), available, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onPrepare();
                showMessage(available ? StringResources.msg_guard_availablity_on : StringResources.msg_guard_availablity_off);
                getPrefs().setGuardAvailable(available);
                guardAvailabilitySwitch.setChecked(available);
            }

            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }
        });
    }

    /**
     * Delivered on the main thread. The event's own contents are ignored, and the saved position
     * and address are read from preferences instead. Nothing happens while a panic is tracked, so
     * the camera does not jump away from the route.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationUpdateEvent(LocationUpdateService.LocationEvent locationEvent) {
        if (currentPanicId == null) {
            LatLng latLng = getPrefs().getCurrentLatLng();
            String address = getPrefs().getCurrentAddress();
            if (AppHelper.isValidLatLng(latLng)) {
                addressText.setText(address);
                mapOverlays.updateGuardMarker(latLng, true);
                mapOverlays.zoomToGuard(15.0F);
            }
        }
    }

    /**
     * Wires all listeners and starts the asynchronous map setup. mapView.onCreate must already
     * have run, which onActivityCreated ensures by calling it first.
     */
    private void onPrepareMap() {
        onPrepare();
        if (mapView != null) {
            // Runs once the map is ready. The map type follows the stored satellite preference,
            // and the address fetch starts only after attachMap so the guard marker has a map to
            // be drawn on.
            mapView.getMapAsync(googleMap -> {
                googleMap.setMapType(getPrefs().isSatelliteMode() ?
                        GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // The user-marker label is passed for both the user and the destination marker
                // titles, followed by the guard label.
                mapOverlays.attachMap(getString(StringResources.label_user_marker), getString(StringResources.label_user_marker),
                        getString(StringResources.label_guard_marker), googleMap);
                fetchCurrentAddress();

            });
        }
        // The pending-count badge stays hidden until a PendingPanicCountEvent supplies a count.
        pendingPanicCountText.setVisibility(View.GONE);
        guardAvailabilitySwitch.setChecked(getPrefs().isGuardAvailable());
        locationButton.setOnClickListener((view) -> requestLocation());
        panicNotificationsButton.setOnClickListener((view) -> schedulePanicAlertsUpdate(view, false));
        // Passes the opposite of the switch's current state, so the switch itself changes only
        // after the server confirms.
        guardAvailabilityButton.setOnClickListener((view) ->
                setGuardAvailability(!guardAvailabilitySwitch.isChecked()));
        satelliteToggleButton.setOnClickListener((view) -> toggleSatelliteView());
        directionsButton.setOnClickListener(view -> openDirections());
        sosButton.setOnClickListener(view -> sendSos());
        logoutButton.setOnClickListener(view -> {
            if (listener != null) listener.onLogout();
        });
        // Request code 2 is matched in onActivityResult, which on RESULT_OK returns the panel to
        // its pending layout.
        submitReportButton.setOnClickListener(view -> {
            Context context = getContext();
            if (context != null && currentPanicId != null) {
                IncidentReportActivity.start(this, context, currentPanicId, 2);
            }
        });
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {

            }

            // Collapsing or hiding the sheet ends tracking. Clearing currentPanicId stops the
            // polling loop at its next run, and the overlays are parked at ORIGIN and hidden.
            @Override
            public void onStateChanged(View view, int state) {
                if (state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_HIDDEN) {
                    currentPanicId = null;
                    mapOverlays.updateDestinationMarker(ORIGIN, false);
                    mapOverlays.updateUserMarker(ORIGIN, false);
                    mapOverlays.updateRoute(EMPTY_PATH, false);
                }
                // A drag is forced back to expanded, so the user cannot close the sheet by hand;
                // only code collapses it.
                if (state == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }


    /**
     * Does nothing until attachMap has set the map. It flips the live map type and then stores the
     * opposite of the old preference, so the next onPrepareMap restores the same mode.
     */
    private void toggleSatelliteView() {
        if (getContext() != null && mapOverlays.map != null) {
            boolean isSatelliteView = getPrefs().isSatelliteMode();
            if (isSatelliteView) {
                mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            getPrefs().setSatelliteMode(!isSatelliteView);
        }
    }


    /**
     * Removing any queued run first makes rapid calls collapse into one run that uses the last
     * mode set. For example, calls with false and then true before the queue drains run only the
     * refresh.
     */
    private void schedulePanicAlertsUpdate(View view, boolean refreshOnly) {
        panicNotificationsButton.removeCallbacks(panicAlertsTask);
        panicAlertsTask.setValue(refreshOnly);
        panicNotificationsButton.post(panicAlertsTask);
    }

    private void setPendingPanicCount(int count, int visibility) {
        pendingPanicCountText.setText(String.valueOf(count));
        pendingPanicCountText.setVisibility(visibility);
    }

    /**
     * Silences a ringing alarm and lowers the badge by reading the number back from its text. For
     * example, "3" becomes 2 and stays visible, and "1" becomes 0 and is hidden. This happens
     * before the offline check, so the alarm stops even if the response cannot be sent.
     */
    private void respondToPanic(String panicId, final boolean accepted) {
        if (alarmPlayer != null && alarmPlayer.isPlaying()) {
            alarmPlayer.stop();
            int count = StringUtils.parseIntOrDefault(
                    ViewUtils.getTrimmedText(pendingPanicCountText), 0);
            setPendingPanicCount(count - 1, count > 1 ? View.VISIBLE : View.GONE);
        }
        if (isOffline()) {
            showInternetError();
            return;
        }
        showProgress();
        // Status sent to the server: "3" accepts, "1" rejects the request
        String panicState = accepted ? "3" : "1";
        panicApi.respondToPanicAlert(getUserId(), panicId, panicState, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                onPrepare();
                showMessage(accepted ? StringResources.label_request_accepted : StringResources.label_request_rejected);
                // On accept, showPanicAlert gets a null position, which always schedules a fresh
                // route fetch. On reject, collapsing the sheet fires the sheet callback that
                // clears the overlays.
                AppHelper.runSafely(TAG, () -> {
                    isPanicPending = false;
                    if (accepted) {
                        showPanicAlert(panicId, null);
                    } else {
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
            }

            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }
        });
    }

    /**
     * The looping raw sound played for new pending alerts. It is created in onResume and recreated
     * before each start, because a stopped MediaPlayer must be prepared again before it can
     * restart.
     */
    private void createAlarmPlayer() {
        alarmPlayer = MediaPlayer.create(getContext(), RawIds.panic_alert_sound);
        alarmPlayer.setLooping(true);
    }

    /**
     * With GPS off, it starts the location service and opens the settings request with code 128.
     * With GPS on and a valid saved position, it only re-centres the camera. Otherwise
     * checkLocationEnabled has already shown its dialog, and a fresh fix and address lookup are
     * started.
     */
    private void requestLocation() {
        if (getActivity() == null) {
            return;
        }
        if (!AppHelper.isGpsEnabled(getContext())) {
            LocationUpdateService.start(getContext());
            AppHelper.requestLocationSettings(getActivity(), 128);
        } else if (checkLocationEnabled(getActivity())) {
            mapOverlays.zoomToGuard(15.0F);
        } else {
            fetchCurrentAddress();
        }
    }

    /**
     * Codes 1 (panic profile) and 2 (incident report) both end tracking. showPendingPanicPanel
     * sets isPanicPending to true, so it is cleared afterwards to leave the screen in a
     * non-pending, collapsed state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 1
                || requestCode == 2)) {
            AppHelper.runSafely(TAG, () -> {
                showPendingPanicPanel();
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                isPanicPending = false;
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement HomeHost, listener stays null and the logout and
        // alert-list actions do nothing.
        if (context instanceof HomeHost) {
            listener = (HomeHost) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentPanicId = null;
        isPanicPending = false;
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Shuts the scheduler down for good, so no route poll can run after this fragment is
        // destroyed.
        scheduler.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // The player is reset and released, not just stopped, and the field is nulled so event
        // handlers skip it until onResume creates a new one.
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.reset();
            alarmPlayer.release();
            alarmPlayer = null;
        }
        // Events posted while paused are not delivered. Sticky events such as PanicResolvedEvent
        // are delivered on the next register in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        createAlarmPlayer();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the cached route so the first poll after a restart fetches fresh directions. That
        // first poll is delayed by 5000 after start.
        currentRoute.set(null);
        if (mapView != null) {
            mapView.onStart();
        }
        scheduler.scheduleDelayed(() -> updatePanicRoute(), 5000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops pending route polls, cancels an in-flight directions request and disposes the
        // address lookup. onStart restarts the polling loop.
        scheduler.stop();
        if (mapView != null) {
            mapView.onStop();
        }
        routeFetcher.cancelRequest();
        currentRoute.set(null);
        if (addressDisposable != null) {
            addressDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoutButton = view.findViewById(ViewIds.ibtLogout);
        unreadCountText = view.findViewById(ViewIds.tvClientUnreadCount);
        panicNotificationsButton = view.findViewById(ViewIds.ibtPanicAlertNotifications);
        pendingPanicCountText = view.findViewById(ViewIds.tvPendingPanicRequestsCount);
        guardAvailabilitySwitch = view.findViewById(ViewIds.scGuardAvailability);
        guardAvailabilityButton = view.findViewById(ViewIds.llGuardAvailabilityBtn);
        mapView = view.findViewById(ViewIds.mvHome);
        addressText = view.findViewById(ViewIds.tvAddress);
        locationButton = view.findViewById(ViewIds.ivLocationBtn);
        progressBar = view.findViewById(ViewIds.progressBar);
        panicImage = view.findViewById(ViewIds.ivPanic);
        userNameText = view.findViewById(ViewIds.tvUserName);
        panicTypeText = view.findViewById(ViewIds.tvPanicType);
        acceptButton = view.findViewById(ViewIds.btAcceptPanicRequest);
        rejectButton = view.findViewById(ViewIds.btRejectPanicRequest);
        distanceText = view.findViewById(ViewIds.tvDistance);
        destinationText = view.findViewById(ViewIds.tvDestination);
        userDetailsLayout = view.findViewById(ViewIds.clUserDetails);
        satelliteToggleButton = view.findViewById(ViewIds.ibtToggleSatelliteView);
        directionsButton = view.findViewById(ViewIds.ibtDirections);
        sosButton = view.findViewById(ViewIds.ibtSOS);
        chatButton = view.findViewById(ViewIds.ibtChatWithClient);
        submitReportButton = view.findViewById(ViewIds.ibtSubmitReport);
        // BottomSheetBehavior.from requires the details layout to carry a bottom-sheet behavior
        // inside a CoordinatorLayout; otherwise it throws.
        bottomSheet = BottomSheetBehavior.from(userDetailsLayout);
    }

    /**
     * Has no thread mode, so it runs on the posting thread. Because it touches views directly, it
     * must be posted from the main thread. An accepted panic is tracked at its known position, and
     * any other panic shows the accept/reject layout. The sheet details are then filled in.
     */
    @Subscribe
    public void panicAlertNotificationClickEvent(PanicAlertClickEvent event) {
        PanicAlert panic = event.payload;
        if (panic.accepted) {
            showPanicAlert(panic.getPanicId(), event.payload.toLatLng());
        } else {
            showPendingPanicPanel();
        }
        userNameText.setText(panic.getFirstName());
        panicTypeText.setText(getString(StringResources.concat_panic_info, panic.getPanicType()));
        ImageLoader.loadUrlImageWithOptions(panicImage, panic.getPanicTypeImage(), new com.bumptech.glide.request.RequestOptions()
                .placeholder(DrawableIds.adt_ic_warning)
                .centerCrop());
        // The buttons capture this event's panic. A later click event replaces the listeners, so a
        // response always goes to the most recently shown panic.
        acceptButton.setOnClickListener((view) -> respondToPanic(panic.getPanicId(), true));
        rejectButton.setOnClickListener((view) -> respondToPanic(panic.getPanicId(), false));
        panicImage.setOnClickListener((view) -> PanicProfileActivity.start(this,
                PanicProfileFragment.buildArguments(panic), 1));
        // Placeholders stay until updatePanicRoute has a directions result to show.
        distanceText.setText(StringResources.label_getting_info);
        destinationText.setText(StringResources.label_getting_info);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Opening chat clears the unread badge before showing the chat as a child fragment.
        chatButton.setOnClickListener((view) -> {
            ViewUtils.setBadgeCount(unreadCountText, null);
            ChatFragment.showChat(getChildFragmentManager(),
                    ChatFragment.createArguments(panic.getClientId(),
                            panic.getMobile(),
                            panic.getFirstName(),
                            panic.getCoverPicture()));
        });
        ViewUtils.setBadgeCount(unreadCountText, event.payload.clientUnreadMsg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newPendingPanicAlertNotificationEvent(PendingPanicCountEvent event) {
        // Removes any sticky copy of this event so that re-registering in onResume does not replay
        // an old count.
        AppHelper.runSafely(TAG, () -> EventBus.getDefault().removeStickyEvent(event));
        setPendingPanicCount(event.count, event.badgeVisibility);
        // A new pending alert opens the host's list and starts the alarm, but only when no pending
        // panel is already showing and the player is idle. An empty queue stops the alarm and only
        // refreshes the list.
        if (event.hasPending) {
            if (!isPanicPending) {
                AppHelper.runSafely(TAG, () -> {
                    schedulePanicAlertsUpdate(null, false);
                    // The stop, release and recreate sequence before start gives a fresh prepared
                    // player. Calling start on a stopped MediaPlayer would need a prepare first.
                    if (alarmPlayer != null && !alarmPlayer.isPlaying()) {
                        alarmPlayer.stop();
                        alarmPlayer.release();
                        createAlarmPlayer();
                        alarmPlayer.start();
                    }
                });
            }
        } else {
            if (alarmPlayer != null && alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            schedulePanicAlertsUpdate(null, true);
        }
    }

    /**
     * Posted sticky from updatePanicRoute on the scheduler thread when the tracked alert
     * disappears. MAIN mode moves the handling to the UI thread, and removing the sticky copy
     * stops it from firing again on re-registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stopTrackingPanicAfterResolvingPanicEvent(PanicResolvedEvent event) {
        AppHelper.runSafely(TAG,() -> {
            AppHelper.runSafely(TAG, () -> EventBus.getDefault().removeStickyEvent(event));
            // The order matters: showPendingPanicPanel marks the panel pending, and isPanicPending
            // is cleared last so the screen ends idle.
            showPendingPanicPanel();
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            isPanicPending = false;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
        onPrepareMap();
    }

    /**
     * Needs both the guard and destination markers to exist. Their positions are used even if the
     * markers are currently hidden.
     */
    private void openDirections() {
        if (getContext() != null && mapOverlays.guardMarker != null &&
                mapOverlays.destinationMarker != null) {
            AppHelper.openDirections(getContext(), mapOverlays.guardMarker.getPosition(),
                    mapOverlays.destinationMarker.getPosition());
        }
    }

    /**
     * Switches the sheet to the accept/reject layout with an animated transition. Clearing
     * currentPanicId and setting isPanicPending both make the polling loop stop at its next run.
     * The route overlays are hidden, not removed.
     */
    private void showPendingPanicPanel() {
        panelConstraints = new ConstraintSet();
        panelConstraints.clone(getContext(), LayoutIds.layout_accept_reject_panic);
        panelConstraints.applyTo(userDetailsLayout);
        androidx.transition.TransitionManager.beginDelayedTransition(userDetailsLayout);
        isPanicPending = true;
        currentPanicId = null;
        directionsButton.setVisibility(View.GONE);
        mapOverlays.setUserMarkerVisible(false);
        mapOverlays.setDestinationMarkerVisible(false);
        mapOverlays.setRouteVisible(false);
        currentRoute.set(null);
    }

    /**
     * Switches the sheet to the tracking layout and marks panicId as tracked. A route fetch is
     * scheduled immediately unless both the destination and the saved guard position equal the
     * endpoints recorded for the last drawn route. For example, reopening the same panic without
     * moving relies on the loop already running, which refetches because currentRoute was just
     * cleared.
     */
    private void showPanicAlert(String panicId, LatLng panicLatLng) {
        currentRoute.set(null);
        panelConstraints = new ConstraintSet();
        panelConstraints.clone(getContext(), LayoutIds.layout_panicked_user_details);
        panelConstraints.applyTo(userDetailsLayout);
        androidx.transition.TransitionManager.beginDelayedTransition(userDetailsLayout);
        isPanicPending = false;
        currentPanicId = panicId;
        mapOverlays.setUserMarkerVisible(false);
        mapOverlays.setRouteVisible(true);
        directionsButton.setVisibility(View.VISIBLE);
        if (panicLatLng == null) {
            scheduler.schedule(() -> updatePanicRoute());
        } else if (!(mapOverlays.isDestinationAt(panicLatLng) &&
                mapOverlays.isGuardAt(getPrefs().getCurrentLatLng()))) {
            scheduler.schedule(() -> updatePanicRoute());
        }
    }

    /**
     * Runs on the scheduler thread. Each run that is still tracking a non-pending panic schedules
     * the next run 5000 later, so the loop ends once currentPanicId is null or a pending panel is
     * shown. Directions are fetched synchronously only when no route is cached. Later runs reuse
     * the cached route and only move the markers.
     */
    private void updatePanicRoute() {
        // Offline runs skip all work but keep the loop alive while tracking, so polling resumes
        // once the connection returns.
        if (isOffline()) {
            if (!isPanicPending && currentPanicId != null) {
                scheduler.scheduleDelayed(() -> updatePanicRoute(), 5000);
            }
            return;
        }
        // The badge update is attempted even when the alert is null or the activity is gone. Both
        // failures are swallowed by the nested catches.
        PanicAlert panicAlert = PanicAlertManager.getAlertById(currentPanicId);
        try {
            getActivity().runOnUiThread(() -> {
                try {
                    ViewUtils.setBadgeCount(unreadCountText, panicAlert.clientUnreadMsg);
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
        // A tracked id that no longer resolves to an alert is treated as resolved, which ends
        // tracking through the sticky event.
        if (panicAlert == null) {
            EventBus.getDefault().postSticky(new PanicResolvedEvent());
            return;
        }
        LatLng guardLatLng = getPrefs().getCurrentLatLng();
        LatLng panicLatLng = panicAlert.toLatLng();
        DecodedPolyline decodedPolyline;
        boolean firstTime = false;
        // A null fetch result is cached as null, so the next run retries the request.
        if (currentRoute.get() == null) {
            decodedPolyline = routeFetcher.requestDirectionsSync(getPrefs().getCurrentLatLng(),
                    panicAlert.toLatLng(), getPrefs().getKey());
            currentRoute.set(decodedPolyline);
            firstTime = true;
        } else {
            decodedPolyline = currentRoute.get();
        }
        // The next run is scheduled before any UI work. A detached activity then skips only this
        // run's drawing, not the loop.
        if (!isPanicPending && currentPanicId != null) {
            scheduler.scheduleDelayed(() -> updatePanicRoute(), 5000);
            if (getActivity() == null) {
                return;
            }

            if (decodedPolyline == null) {
                AppHelper.runSafely(TAG, () ->
                        distanceText.post(() -> {
                            destinationText.setText(StringResources.label_getting_info);
                            distanceText.setText(StringResources.label_getting_info);
                        }));
            }

            DecodedPolyline finalDecodedPolyline = decodedPolyline;
            boolean finalFirstTime = firstTime;
            AppHelper.runSafely(TAG, () -> getActivity().runOnUiThread(() -> {
                if (finalDecodedPolyline == null) return;
                mapOverlays.updateRoute(finalDecodedPolyline.points, true);
                if (ListUtils.hasAtLeast(finalDecodedPolyline.points, 2)) {
                    // On the first fetch, the destination marker goes on the route's last point
                    // and the guard marker goes on a fresh read of the saved position. Later runs
                    // place the markers at the raw panic and guard coordinates read at the start
                    // of this run.
                    if (finalFirstTime) {
                        mapOverlays.updateDestinationMarker(finalDecodedPolyline.points.get(
                                finalDecodedPolyline.points.size() - 1), true);
                        mapOverlays.updateGuardMarker(getPrefs().getCurrentLatLng(), true);
                    } else {
                        mapOverlays.updateDestinationMarker(panicLatLng, true);
                        mapOverlays.updateGuardMarker(guardLatLng, true);
                    }
                    // Records the endpoints that showPanicAlert compares against to decide whether
                    // a new fetch is needed.
                    mapOverlays.setRouteEndpoints(guardLatLng, panicLatLng);
                } else {
                    mapOverlays.updateDestinationMarker(panicLatLng, true);
                    mapOverlays.updateGuardMarker(guardLatLng, true);
                }
                destinationText.setText(finalDecodedPolyline.endAddress);
                // A blank distance is shown as the nearby label rather than an empty formatted
                // string.
                if (StringUtils.isNotBlank(finalDecodedPolyline.distance)) {
                    ViewUtils.setFormattedResourceText(distanceText,
                            StringResources.dynamic_label_panic_destination, finalDecodedPolyline.distance);
                } else {
                    distanceText.setText(StringResources.label_destination_nearby);
                }
            }));
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchCurrentAddress() {
        // Disposing the previous lookup keeps an older result from overwriting a newer one.
        if (addressDisposable != null) {
            addressDisposable.dispose();
        }
        addressText.setText(StringResources.label_fetching_address);
        // Runs on an io thread. It takes a GPS fix with a 2000 timeout on its own HandlerThread
        // looper and quits that looper afterwards. It then saves the first geocoded address line
        // with the current country kept. A failed fix, an empty geocoder result or a blank line
        // leaves the preferences unchanged, but the Completable still completes.
        Completable.create((e) -> {
            final HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            LatLng location = null;
            try {
                location = AppHelper.getGpsLocationSync(TAG,
                        ContextCompat.getSystemService(App.getAppContext(), LocationManager.class), 2000, handlerThread.getLooper());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppHelper.runSafely(TAG, handlerThread.getLooper()::quit);
            if (location != null) {
                try {
                    Address address = (new Geocoder(App.getAppContext(), Locale.getDefault())
                            .getFromLocation(location.latitude, location.longitude, 1)).get(0);
                    String currentAddress = address.getAddressLine(0);
                    if (StringUtils.isBlank(currentAddress)) {
                        throw new Exception("Unable to fetch address");
                    } else {
                        getPrefs().saveCurrentPosition(location.latitude, location.longitude,
                                getPrefs().getCurrentCountry(), currentAddress);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (!e.isDisposed()) e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                LatLng latLng = getPrefs().getCurrentLatLng();
                String address = getPrefs().getCurrentAddress();
                if (AppHelper.isValidLatLng(latLng)) {
                    mapOverlays.updateGuardMarker(latLng, true);
                    mapOverlays.zoomToGuard(15.0F);
                    addressText.setText(address);
                } else {
                    addressText.setText(StringResources.label_fetching_address);
                }
            }

            @Override
            public void onComplete() {
                LatLng latLng = getPrefs().getCurrentLatLng();
                String address = getPrefs().getCurrentAddress();
                if (AppHelper.isValidLatLng(latLng)) {
                    mapOverlays.updateGuardMarker(latLng, true);
                    mapOverlays.zoomToGuard(15.0F);
                    addressText.setText(address);
                } else {
                    addressText.setText(StringResources.label_fetching_address);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addressDisposable = disposable;
                addressText.setText(StringResources.label_fetching_address);
            }
        });
    }

    /**
     * Shows a modal wait dialog. Both callbacks dismiss it and toast the server message, so
     * success and failure look alike apart from the text.
     */
    private void sendSos() {
        final ProgressDialog progress = new ProgressDialog(requireContext());
        progress.setMessage(getString(StringResources.msg_please_wait));
        progress.show();
        panicApi.createSos(getUserId(), new ResponseCallback<String>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, final String message) {
                AppHelper.runSafely(TAG, () -> {
                    progress.dismiss();
                    showToast(message);
                });
            }

            @Override
            public void onSuccess(final String message) {
                AppHelper.runSafely(TAG, () -> {
                    progress.dismiss();
                    showToast(message);
                });
            }
        });
    }

    /**
     * Returns at once whether a valid position is saved. When there is none, it also shows a
     * dialog whose OK button opens the location settings request with code 128.
     */
    private boolean checkLocationEnabled(Activity activity) {
        final boolean isAvailable = AppHelper.isValidLatLng(getPrefs().getCurrentLatLng());
        if (!isAvailable) {
            new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        dialog.dismiss();
                        AppHelper.requestLocationSettings(activity, 128);
                    })
                    .setMessage(StringResources.msg_location_no_available)
                    .create()
                    .show();
        }
        return isAvailable;
    }

    /**
     * Owns the map and its overlays: a user marker, a destination marker, a guard marker and one
     * route line. Every update is ignored until attachMap supplies a map. Each overlay is created
     * on its first update and only moved or restyled after that. originPoint and destinationPoint
     * hold the endpoints of the last drawn route, starting at 0,0.
     */
    private static class MapOverlays {

        private GoogleMap map;
        private Marker userMarker;
        private Marker destinationMarker;
        private Marker guardMarker;
        private Polyline routeLine;
        private LatLng originPoint = new LatLng(0, 0);
        private LatLng destinationPoint = new LatLng(0, 0);
        private String userName = "";
        private String destinationName = "";
        private String guardName = "";

        /**
         * Clears the map, then creates every overlay hidden at 0,0 with an empty route, so later
         * calls only move and show them.
         */
        private void attachMap(final String userName,
                              final String destinationName,
                              final String guardName,
                              GoogleMap googleMap) {
            this.userName = userName;
            this.destinationName = destinationName;
            this.guardName = guardName;
            this.map = googleMap;
            googleMap.clear();
            updateUserMarker(new LatLng(0, 0), false);
            updateDestinationMarker(new LatLng(0, 0), false);
            updateGuardMarker(new LatLng(0, 0), false);
            updateRoute(Collections.emptyList(), false);
        }

        /**
         * LatLng equality compares coordinates exactly, so any movement of the guard counts as a
         * change.
         */
        private boolean isGuardAt(LatLng guardLatLng) {
            return guardMarker != null && originPoint.equals(guardLatLng);
        }

        private boolean isDestinationAt(LatLng panicMarkerLatlng) {
            return destinationMarker != null && destinationPoint.equals(panicMarkerLatlng);
        }


        private void setRouteVisible(boolean hasLine) {
            if (routeLine != null) routeLine.setVisible(hasLine);
        }

        private void setUserMarkerVisible(boolean hasMarker) {
            if (userMarker != null) userMarker.setVisible(hasMarker);
        }

        private void setDestinationMarkerVisible(boolean hasMarker) {
            if (destinationMarker != null) destinationMarker.setVisible(hasMarker);
        }

        public void setRouteEndpoints(LatLng originLatLng, LatLng destinationLatLng) {
            this.originPoint = originLatLng;
            this.destinationPoint = destinationLatLng;
        }

        /**
         * When creating the marker, visibility is set both in the options and again afterwards;
         * the second call is what applies on later updates.
         */
        private void updateGuardMarker(LatLng latLng, boolean isVisible) {
            if (map == null) return;
            if (guardMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_guard_marker));
                options.title(guardName);
                options.position(latLng);
                options.visible(isVisible);
                guardMarker = map.addMarker(options);
            } else {
                guardMarker.setPosition(latLng);
            }
            guardMarker.setVisible(isVisible);
        }

        /**
         * Reuses one red, non-geodesic line of width 12. Passing an empty list blanks it while
         * keeping the object for later setPoints calls.
         */
        private void updateRoute(List<LatLng> polyPoints, boolean isVisible) {
            if (map == null) return;
            if (routeLine == null) {
                PolylineOptions options = new PolylineOptions();
                options.geodesic(false);
                options.color(Color.RED);
                options.width(12);
                options.addAll(polyPoints);
                options.visible(isVisible);
                routeLine = map.addPolyline(options);
            } else {
                routeLine.setPoints(polyPoints);
            }
            routeLine.setVisible(isVisible);
        }

        private void updateUserMarker(LatLng userLatLng, boolean isVisible) {
            if (map == null) return;
            if (userMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_user_marker));
                options.title(userName);
                options.position(userLatLng);
                options.visible(isVisible);
                userMarker = map.addMarker(options);
            } else {
                userMarker.setPosition(userLatLng);
            }
            userMarker.setVisible(isVisible);
        }

        private void updateDestinationMarker(LatLng destinationLatLng, boolean isVisible) {
            if (map == null) return;
            if (destinationMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_user_marker));
                markerOptions.title(destinationName);
                markerOptions.position(destinationLatLng);
                markerOptions.visible(isVisible);
                destinationMarker = map.addMarker(markerOptions);
            } else {
                destinationMarker.setPosition(destinationLatLng);
            }
            destinationMarker.setVisible(isVisible);
        }

        /**
         * A null zoom keeps the current camera zoom. The camera is left alone when
         * AppHelper.isValidLatLng rejects the guard marker's position.
         */
        private void zoomToGuard(Float zoom) {
            if (map != null && guardMarker != null) {
                if (AppHelper.isValidLatLng(guardMarker.getPosition())) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            guardMarker.getPosition(), zoom != null ? zoom : map.getCameraPosition().zoom));
                }
            }
        }
    }
}
